package renbenix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

public class ExpireDate {
	/**
	 * True only when the stored endDate (dd-MM-yyyy) is in the month after today's, e.g. month 6
	 * while now is 5, or January while now is December.
	 */
	public static boolean checkExpiryDate(Preferences userPreferences){
		boolean status=false;
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String currentDate = sdf.format(new Date());
		String[] currentdateList = currentDate.split("-");
		
		// Strips the leading zero, so "07" becomes 7.
		long currentMonth = currentdateList[1].startsWith("0")?Long.parseLong(currentdateList[1].replace("0", "")):Long.parseLong(currentdateList[1]);
		long currentYear = Long.parseLong(currentdateList[2]);
		
		
		String expiryDate = userPreferences.get("endDate", "");
		String[] dateList = expiryDate.split("-");
		long expiryMonth = dateList[1].startsWith("0")?Long.parseLong(dateList[1].replace("0", "")):Long.parseLong(dateList[1]);
		long expiryYear = Long.parseLong(dateList[2]);
		
		if(expiryYear * 12 + expiryMonth - (currentYear * 12 + currentMonth) == 1){
			status = true;
		}
		return status;
	}
}

/*
 * Checks ExpireDate.checkExpiryDate against an endDate preference written as dd-MM-yyyy in its own
 * "expireDateTest" node, and expects a warning only for an end date one month ahead.
 */
package renbenix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

class ExpireDateTest {

    private static boolean warns(LocalDate endDate) {
        Preferences prefs = Preferences.userRoot().node("expireDateTest");
        prefs.put("endDate", endDate.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        // Each call overwrites the same key, so the four checks never see each other's dates.
        return ExpireDate.checkExpiryDate(prefs);
    }

    @Test
    void warnsOnlyForACertificateEndingNextMonth() {
        LocalDate today = LocalDate.now();
        assertEquals(true, warns(today.plusMonths(1)));
        assertEquals(false, warns(today));
        assertEquals(false, warns(today.plusMonths(2)));
        // Same month as the true case but a year later gives false, so the year is compared as
        // well as the month.
        assertEquals(false, warns(today.plusYears(1).plusMonths(1)));
    }
}

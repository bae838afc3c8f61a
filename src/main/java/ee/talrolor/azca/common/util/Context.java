/*
 * Carries an expiry time in epoch milliseconds, and counts as expired only once the clock passes
 * that time.
 */
package ee.talrolor.azca.common.util;

public class Context {
  
  private long validTo;
  public Context(long validTo) {
    this.validTo = validTo;
  }
  
  public boolean isExpired() {
    return validTo < System.currentTimeMillis();
  }
}

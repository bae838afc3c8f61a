/*
 * Holds the pool bounds in mutable fields and leaves the URL and credentials to subclasses.
 */
package ee.talrolor.azca.common.util;

public abstract class DBConfBase implements DBConf {

  private int maxNumberConnections;
  private int minNumberConnections;

  public DBConfBase(int maxNumberConnections, int minNumberConnections) {
    this.maxNumberConnections = maxNumberConnections;
    this.minNumberConnections = minNumberConnections;
  }

  @Override
  public int getMinNumberConnections() {
    return minNumberConnections;
  }

  /**
   * DBManagerBase reads both bounds once, in its constructor, so changing them later does not
   * resize a pool that was already built from this object.
   */
  public void setMinNumberConnections(int minNumberConnections) {
    this.minNumberConnections = minNumberConnections;
  }

  @Override
  public int getMaxNumberConnections() {
    return maxNumberConnections;
  }

  public void setMaxNumberConnections(int maxNumberConnections) {
    this.maxNumberConnections = maxNumberConnections;
  }

}

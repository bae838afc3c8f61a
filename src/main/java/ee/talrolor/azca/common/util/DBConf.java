/*
 * Supplies connection pool bounds and database login details, and the string getters may fail with
 * ConfigurationException when a value cannot be found.
 */
package ee.talrolor.azca.common.util;

import org.apache.commons.configuration.ConfigurationException;

public interface DBConf {

  int getMaxNumberConnections();
  int getMinNumberConnections();

  String getUrl() throws ConfigurationException;
  String getUsername() throws ConfigurationException;
  String getPassword() throws ConfigurationException;

}

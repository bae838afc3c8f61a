/*
 * Serves as the base for configuration classes read from a properties file through Commons
 * Configuration. Its getters throw a ConfigurationException naming the key and the file instead of
 * returning null or a default.
 */
package ee.talrolor.azca.common.util;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public abstract class ConfigBase extends PropertiesConfiguration {

  protected ConfigBase(String filePath) throws ConfigurationException {
    super(filePath);
  }

  public String getStringNotNull(String key) throws ConfigurationException {
    String ret = super.getString(key);
    if (ret == null) {
      throw new ConfigurationException("Key " + key + " is not found in configuration file " + getPath());
    }
    return ret;
  }

  /**
   * Integer.MIN_VALUE marks an absent key, so a key whose stored value is exactly that number is
   * also reported as missing.
   */
  public int getIntNotNull(String key) throws ConfigurationException {
    int def = Integer.MIN_VALUE;
    int ret = getInt(key, def);
    if (ret == def) {
      throw new ConfigurationException("Key " + key + " is not found in configuration file " + getPath());
    }
    return ret;
  }
}

package ee.talrolor.azca.common;

import ch.qos.logback.core.PropertyDefinerBase;

/**
 * Returns the currently set log level. Called from logback configuration files.
 *
 */
public class LogLevelPropertyDefiner extends PropertyDefinerBase {

  public LogLevelPropertyDefiner() {
    super();
  }

  /**
   * The value comes from the ee.talrolor.azca.log.level.azca system property, defaulting to "DEBUG".
   */
  @Override
  public String getPropertyValue() {
    return SystemProperties.getAzcaLogLevel();
  }
}

/*
 * Gives logback the log directory, taken from the ee.talrolor.azca.log.dir system property or else
 * DefaultFilepaths.LOG_DIR, and logs the chosen value each time it is asked.
 */
package ee.talrolor.azca.common;

import ch.qos.logback.core.PropertyDefinerBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns the currently set log output dir. Called from logback configuration files.
 *
 */
public class LogOutputDirPropertyDefiner extends PropertyDefinerBase {

  private static final Logger LOG = LoggerFactory.getLogger(LogOutputDirPropertyDefiner.class);

  public LogOutputDirPropertyDefiner() {
    super();
  }

  @Override
  public String getPropertyValue() {
    String logDir = System.getProperty(SystemProperties.LOG_DIR, DefaultFilepaths.LOG_DIR);
    LOG.info("Log output dir: {}", logDir);
    return logDir;
  }
}

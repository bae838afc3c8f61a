/*
 * Names of JVM system properties, each built as PREFIX plus a dotted suffix; for example,
 * MIS_RUN_AS_DUMMY is "ee.talrolor.azca.mis.runAsDummy". The only value read in this class is the
 * log level, through getAzcaLogLevel. The private constructor prevents instances.
 */
package ee.talrolor.azca.common;

/**
 * Central holder class for properties that can be read from system. These are useful in situations
 * where configuration files cannot be used. Usage example from bash console: "java
 * -Dee.cyber.azca.something.year=1999 ClassName".
 *
 */
public final class SystemProperties {

  private SystemProperties() {}

  // Common properties
  private static final String PREFIX = "ee.talrolor.azca.";
  /**
   * Keys are grouped by the segment after the prefix, such as mis, misproxy, caproxy, scp,
   * toolkitproxy and log; renaming a suffix changes the -D flag that must be passed on the command
   * line.
   */
  public static final String MIS_CONFIGURATION_FILE = PREFIX + "mis.configurationFile";
  public static final String MIS_ONLINE_SERVICE_CONNECTOR_HOST =
      PREFIX + "mis.onlineservice.connectorHost";
  public static final String MIS_ONLINE_SERVER_THREAD_POOL_MAX_SIZE =
      PREFIX + "mis.onlineservice.serverThreadPoolMaxSize";
  public static final String MIS_MNO_SERVICE_CONNECTOR_HOST =
      PREFIX + "mis.mnoservice.connectorHost";
  public static final String MIS_RA_SERVICE_CONNECTOR_HOST = PREFIX + "mis.raservice.connectorHost";
  public static final String MIS_RUN_AS_DUMMY = PREFIX + "mis.runAsDummy";
  public static final String MIS_RUN_WITH_DUMMY_CA_PROXY = PREFIX + "mis.runWithDummyCaProxy";
  public static final String MIS_ENABLE_ZAP_SIM = PREFIX + "mis.enableZapSim";
  public static final String MIS_ENABLE_IP_BASED_SERVICE_NAME_CHECK =
      PREFIX + "mis.enableIPBasedServiceNameCheck";
  public static final String MIS_IGNORE_SIGNATURE_VERIFICATION = PREFIX + "mis.ignoreSignatureVerification";
  public static final String MIS_RUN_IN_EMT_OTA_MODE = PREFIX + "mis.runInEMTOtaMode";
  public static final String MIS_PROXY_CONFIGURATION_FILE = PREFIX + "misproxy.configurationFile";
  public static final String MIS_PROXY_TOKEN_ISSUER_CONNECTOR_HOST =
      PREFIX + "misproxy.tokenissuer.connectorHost";
  public static final String MIS_PROXY_RUN_AS_DUMMY = PREFIX + "misproxy.runAsDummy";
  public static final String CA_PROXY_CONFIGURATION_FILE = PREFIX + "caproxy.configurationFile";
  public static final String CAPROXY_RA_SERVICE_CONNECTOR_HOST =
      PREFIX + "caproxy.raservice.connectorHost";
  public static final String CAPROXY_MIS_SERVICE_CONNECTOR_HOST =
      PREFIX + "caproxy.misservice.connectorHost";
  public static final String CAPROXY_SCP_SERVICE_CONNECTOR_HOST =
      PREFIX + "caproxy.scpservice.connectorHost";
  public static final String CAPROXY_ENABLE_ZAP_SIM = PREFIX + "caproxy.enableZapSim";
  public static final String CAPROXY_RA_OFFICE_ID = PREFIX + "caproxy.raOfficeId";
  public static final String SCP_CA_PROXY_INTERFACE_CONNECTOR_HOST =
      PREFIX + "scp.caproxyinterface.connectorHost";
  public static final String SCP_PERSONALIZER_INTERFACE_CONNECTOR_HOST =
      PREFIX + "scp.personalizerinterface.connectorHost";
  public static final String SCP_CONFIGURATION_FILE = PREFIX + "scp.configurationFile";
  public static final String SCP_ENABLE_TEST_REQUESTS = PREFIX + "scp.enableTestRequests";
  public static final String TOOLKIT_PROXY_CONNECTOR_HOST =
      PREFIX + "toolkitproxy.connectorHost";
  /**
   * The full key is "ee.talrolor.azca.toolkitproxy.configurationFile".
   */
  public static final String TOOLKIT_PROXY_CONFIGURATION_FILE=  PREFIX + "toolkitproxy.configurationFile";
  public static final String SCP_RUN_AS_DUMMY = PREFIX + "scp.runAsDummy";
  /**
   * Read by LogOutputDirPropertyDefiner, which falls back to DefaultFilepaths.LOG_DIR when the
   * property is absent.
   */
  public static final String LOG_DIR = PREFIX + "log.dir";
  /**
   * The full key is "ee.talrolor.azca.log.level.azca".
   */
  public static final String AZCA_LOG_LEVEL = PREFIX + "log.level.azca";
  public static final String WEB_USER_MANAGER_CONFIGURATION_FILE = PREFIX + "webusermanager.configurationFile";
  public static final String SCP_WEB_USER_MANAGER_CONFIGURATION_FILE = PREFIX + "scpwebusermanager.configurationFile";
  public static final String CERT_VALID_FROM_UPDATER_CONFIGURATION_FILE = PREFIX + "certvalidfromupdater.configurationFile";


  /**
   * Returns the property text exactly as set, with no validation, or "DEBUG" when the property is
   * unset; LogLevelPropertyDefiner passes the result to logback.
   */
  public static String getAzcaLogLevel() {
    return System.getProperty(SystemProperties.AZCA_LOG_LEVEL, "DEBUG");
  }
}

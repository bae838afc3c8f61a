/*
 * Fixed absolute locations for configuration, CA certificate, CRL, IP access list and log files.
 */
package ee.talrolor.azca.common;

/**
 * Default system filepaths for configuration files, logs etc.
 *
 */
public class DefaultFilepaths {
  /**
   * Every file path here is CONF_DIR plus a bare file name, so CONF_DIR must keep its trailing
   * slash, and changing it moves all of them together.
   */
  public static final String CONF_DIR = "/etc/asan-imza/";
  public static final String CA_PROXY_CONF_FILE = CONF_DIR + "caproxy.conf";
  public static final String MIS_CONF_FILE = CONF_DIR + "mis.conf";
  public static final String MIS_PROXY_CONF_FILE = CONF_DIR + "misproxy.conf";
  public static final String MIS_PROXY_CA_CERT_FILE = CONF_DIR + "misproxycacert.pem";
  public static final String MIS_PROXY_CRL_FILE = CONF_DIR + "misproxycrl.pem";
  public static final String MIS_PROXY_IP_ACCESS_LIST_FILE = CONF_DIR + "nginx_ip_access.conf";
  /**
   * Used only when the ee.talrolor.azca.log.dir system property is unset.
   */
  public static final String LOG_DIR = "/var/log/asan-imza/";
  public static final String SCP_CONF_FILE = CONF_DIR + "scp.conf";
  public static final String TOOLKIT_PROXY_CONF_FILE = CONF_DIR + "toolkitproxy.conf";
}

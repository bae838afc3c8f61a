/*
 * HTTP port constants shared across the services, one per service or interface, spread over 8080
 * to 8091 with no two equal and none set to 8083. Fields in an interface are implicitly public
 * static final, so the modifiers here are redundant.
 */
package ee.talrolor.azca.common;

/**
 * Port numbers that are used by classes from this and other related projects.
 *
 */
public interface PortNumbers {
  public static final int MIS_ONLINE_SERVICE_HTTP_PORT = 8080;
  public static final int MIS_MNO_SERVICE_HTTP_PORT = 8081;
  public static final int MIS_RA_SERVICE_HTTP_PORT = 8082;
  public static final int CAPROXY_RA_SERVICE_HTTP_PORT = 8084;
  public static final int CAPROXY_MIS_SERVICE_HTTP_PORT = 8085;
  public static final int CAPROXY_SCP_SERVICE_HTTP_PORT = 8087;
  public static final int MIS_PROXY_TOKEN_ISSUER_HTTP_PORT = 8088;
  public static final int SCP_CA_PROXY_INTERFACE_HTTP_PORT = 8086;
  public static final int SCP_PERSONALIZER_INTERFACE_HTTP_PORT = 8089;
  public static final int TOOLKIT_PROXY_HTTP_PORT = 8090;
  public static final int SCP_MANAGEMENT_INTERFACE_HTTP_PORT = 8091;
}

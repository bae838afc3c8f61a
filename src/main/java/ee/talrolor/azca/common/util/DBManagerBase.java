/*
 * Builds a DBCP connection pool for a MySQL JDBC driver from a DBConfBase and hands connections to
 * subclasses. A configuration error during construction is logged and stored rather than thrown,
 * so the object is always created. Each later getConnection call then rethrows that stored error.
 */
package ee.talrolor.azca.common.util;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBManagerBase {

  private static final Logger LOG = LoggerFactory.getLogger(DBManagerBase.class);

  private static final int DEFAULT_MAX_WAIT = 30 * 1000; // 30 seconds

  private ConfigurationException initializationError = null;

  private final BasicDataSource dataSource = new BasicDataSource();

  public DBManagerBase(DBConfBase conf) {
    initialize(conf);
  }

  /**
   * If a getter throws, the settings after it are skipped. The initial size uses the minimum,
   * while both the active and idle limits use the maximum.
   */
  private void initialize(DBConfBase conf) {
    try {
      dataSource.setDriverClassName("com.mysql.jdbc.Driver");
      dataSource.setUrl(conf.getUrl());
      dataSource.setUsername(conf.getUsername());
      dataSource.setPassword(conf.getPassword());
      // Auto-commit is off, so callers must commit or roll back the work on each connection
      // themselves.
      dataSource.setDefaultAutoCommit(false);
      dataSource.setInitialSize(conf.getMinNumberConnections());
      dataSource.setMaxActive(conf.getMaxNumberConnections());
      dataSource.setMaxIdle(conf.getMaxNumberConnections());
      // A caller waits up to 30 seconds for a free connection, after which DBCP throws
      // SQLException.
      dataSource.setMaxWait(DEFAULT_MAX_WAIT); // Raise SQLException
    } catch (ConfigurationException e) {
      LOG.error("Data source initialization failed", e);
      initializationError = e;
    }
  }

  public void close() throws Exception {
    dataSource.close();
  }

  protected Connection getConnection() throws SQLException, ConfigurationException {
    if (initializationError != null) {
      throw initializationError;
    }
    return dataSource.getConnection();
  }
}

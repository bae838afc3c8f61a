/*
 * Runs DBManagerBase against a real database through test subclasses: Conf supplies the URL, user
 * and password from system properties, and Manager exposes the protected getConnection. One test
 * writes a row on one connection, commits and reads it on a second; the other shows that a missing
 * URL fails every connection request.
 */
package ee.talrolor.azca.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.configuration.ConfigurationException;
import org.junit.jupiter.api.Test;

/**
 * Runs on the MariaDB server that .ci/run starts (database and user "renbenix", or -Ddb.url,
 * -Ddb.user, -Ddb.password).
 */
class DBManagerBaseTest {

    /**
     * The two numbers passed to DBConfBase are not explained here.
     */
    static class Conf extends DBConfBase {
        private final String url;

        Conf(String url) {
            super(2, 1);
            this.url = url;
        }

        public String getUrl() throws ConfigurationException {
            // A null URL fails with ConfigurationException, which the missing-setting test relies
            // on.
            if (url == null) {
                throw new ConfigurationException("db.url is not set");
            }
            return url;
        }

        public String getUsername() {
            // User and password come from system properties, with defaults when they are not set.
            return System.getProperty("db.user", "renbenix");
        }

        public String getPassword() {
            return System.getProperty("db.password", "renbenix");
        }
    }

    /**
     * Only exposes the protected getConnection to the tests.
     */
    static class Manager extends DBManagerBase {
        Manager(DBConfBase conf) {
            super(conf);
        }

        Connection connection() throws Exception {
            return getConnection();
        }
    }

    @Test
    void aSubclassWritesAndReadsATable() throws Exception {
        Manager manager = new Manager(new Conf(System.getProperty("db.url", "jdbc:mysql://127.0.0.1:3306/renbenix")));
        try (Connection c = manager.connection()) {
            // The table is created if missing and emptied, so a row from an earlier run cannot
            // break the primary-key insert.
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS signer (fin VARCHAR(7) PRIMARY KEY, name VARCHAR(50))");
            c.createStatement().execute("DELETE FROM signer");
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO signer (fin, name) VALUES (?, ?)")) {
                insert.setString(1, "5ABCD12");
                insert.setString(2, "Aysel Mammadova");
                insert.executeUpdate();
            }
            // The explicit commit makes the row visible on the second connection the manager hands
            // out.
            c.commit();
        }
        try (Connection c = manager.connection();
             PreparedStatement select = c.prepareStatement("SELECT name FROM signer WHERE fin = ?")) {
            select.setString(1, "5ABCD12");
            try (ResultSet rs = select.executeQuery()) {
                rs.next();
                assertEquals("Aysel Mammadova", rs.getString(1));
            }
        }
        // Closes the manager after both connections have been closed by try-with-resources.
        manager.close();
    }

    @Test
    void aMissingSettingIsReportedByEveryConnectionRequest() {
        Manager manager = new Manager(new Conf(null));
        assertThrows(ConfigurationException.class, manager::connection);
        // The second call fails too, so the missing setting is checked on every request and the
        // failure is not remembered.
        assertThrows(ConfigurationException.class, manager::connection);
    }
}

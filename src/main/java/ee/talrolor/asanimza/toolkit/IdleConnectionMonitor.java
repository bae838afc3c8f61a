/*
 * Runs as a background thread that keeps a pooled HTTP connection manager tidy. Each pass waits
 * intervalSeconds and then closes expired connections and any connection idle longer than
 * connectionIdleTimeSeconds. With the defaults, it checks every 5 seconds and drops connections
 * idle for more than 10 seconds. shutdown ends the loop.
 */
package ee.talrolor.asanimza.toolkit;

import java.beans.ConstructorProperties;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdleConnectionMonitor extends Thread {

    private static final int DEFAULT_MONITORING_INTERVAL_SECONDS = 5;
    private static final int DEFAULT_IDLE_TIMEOUT_SECONDS = 10;
    private static final Logger log = LoggerFactory.getLogger(IdleConnectionMonitor.class);
    private final PoolingClientConnectionManager connMgr;
    private volatile boolean shutdown;
    private int connectionIdleTimeSeconds = DEFAULT_IDLE_TIMEOUT_SECONDS;
    private int intervalSeconds = DEFAULT_MONITORING_INTERVAL_SECONDS;

    @Override
    public void run() {
        try {
            while (!shutdown) {
                synchronized (this) {
                    // wait releases this monitor, so shutdown can take it and call notifyAll to
                    // cut the pause short; an interval of 0 makes wait block until notified.
                    wait(intervalSeconds * 1000);
                    // A sweep still runs once after shutdown wakes the thread, before the loop
                    // re-reads the flag.
                    closeIdleConnections();
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt ends the thread for good after this warning.
            log.warn("Idle connection monitor thread was interrupted");
        }
    }

    private void closeIdleConnections() {
        connMgr.closeExpiredConnections();
        connMgr.closeIdleConnections(connectionIdleTimeSeconds, TimeUnit.SECONDS);
    }

    public void shutdown() {
        // The flag is volatile and is set before notifyAll, so the woken loop sees it and exits.
        shutdown = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @ConstructorProperties("connMgr")
    public IdleConnectionMonitor(PoolingClientConnectionManager connMgr) {
        this.connMgr = connMgr;
    }

    public void setConnectionIdleTimeSeconds(int connectionIdleTimeSeconds) {
        this.connectionIdleTimeSeconds = connectionIdleTimeSeconds;
    }

    public void setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }
}

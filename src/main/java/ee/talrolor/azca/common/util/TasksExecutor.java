/*
 * Runs tasks in parallel on a thread pool with no waiting queue: each task goes directly to an
 * idle or new thread, or is refused once all threads up to the maximum are busy. execute turns a
 * refusal into a false result and a counted warning, not an exception. start prestarts the core
 * threads so early tasks need not create them; stop begins an orderly shutdown, after which new
 * tasks are refused too.
 */
package ee.talrolor.azca.common.util;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class for executing tasks in parallel.
 * 
 */
public class TasksExecutor implements StartStop {

    private static final Logger LOG = LoggerFactory.getLogger(TasksExecutor.class);

    private OtaThreadPoolExecutor executor = null;

    private AtomicLong rejectedExecutionCount = new AtomicLong(0);

    public TasksExecutor(int coreThreadPoolSize, int threadPoolMaxSize, int threadKeepAliveTime) {
        executor = new OtaThreadPoolExecutor(coreThreadPoolSize, threadPoolMaxSize, threadKeepAliveTime);
    }

    private class OtaThreadPoolExecutor extends ThreadPoolExecutor {

        OtaThreadPoolExecutor(int coreThreadPoolSize, int threadPoolMaxSize, int threadKeepAliveTime) {
            // Keep-alive is counted in minutes, and the SynchronousQueue holds no tasks, so a full
            // pool rejects at once.
            super(coreThreadPoolSize, threadPoolMaxSize, threadKeepAliveTime, TimeUnit.MINUTES,
                    new SynchronousQueue<Runnable>());
        }
    }

    public boolean execute(Runnable command) {
        try {
            executor.execute(command);
            return true;
        } catch (RejectedExecutionException e) {
            rejectedExecutionCount.incrementAndGet();
            LOG.warn("OTA task rejected");
            return false;
        }
    }

    @Override
    public void start() throws Exception {
        executor.prestartAllCoreThreads();
    }

    @Override
    public void stop() throws Exception {
        executor.shutdown();
    }

    @Override
    public void join() throws InterruptedException {
    }
}

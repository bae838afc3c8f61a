/*
 * Lifecycle contract for components that can be started, stopped and awaited.
 */
package ee.talrolor.azca.common.util;

public interface StartStop {
    
    public void start() throws Exception;
    
    public void stop() throws Exception;
    
    public void join() throws InterruptedException;
}

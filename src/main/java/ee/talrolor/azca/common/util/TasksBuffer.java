package ee.talrolor.azca.common.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.FutureTask;

/**
 * 
 * Buffer for storing some tasks by the transaction' ids.
 * 
 * @param <T>
 *            - FutureTask's return type
 */
public class TasksBuffer<T> {

    private final int size;

    private Map<Long, FutureTask<T>> buffer;

    public TasksBuffer(final int bufferSize) {
        size = bufferSize;
        // Insertion order plus removeEldestEntry caps the map at size. With size 3, adding a
        // fourth task drops the first one added. After that, getTask returns null for its ID.
        buffer = new LinkedHashMap<Long, FutureTask<T>>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > TasksBuffer.this.size;
            }
        };
    }

    /**
     * Returns a task having the transaction ID for its key
     * 
     * @param transactionId
     *            - transaction ID
     * @return - task
     */
    public FutureTask<T> getTask(long transactionId) {
        // LinkedHashMap is not thread-safe, so every access locks on the map.
        synchronized (buffer) {
            return buffer.get(transactionId);
        }
    }

    public void addTask(FutureTask<T> task, long transactionId) throws Exception {
        synchronized (buffer) {
            // An existing ID is never overwritten.
            if (buffer.containsKey(transactionId)) {
                throw new Exception("Buffer already contains the task with the given transaction ID");
            } else {
                buffer.put(transactionId, task);
            }
        }
    }

    public void removeTask(long transactionId) throws Exception {
        synchronized (buffer) {
            buffer.remove(transactionId);
        }
    }

    /**
     * Adds the given task to the buffer keyed by the random transaction id.
     * 
     * @param task
     *            - task
     * @param random
     *            - random number generator
     * @return - transaction id
     */
    public long addTask(FutureTask<T> task, Random random) {
        long transactionId = Math.abs(random.nextLong());
        // Draws new IDs until an unused one is found. The lock is released between tries.
        while (true) {
            synchronized (buffer) {
                if (buffer.containsKey(transactionId)) {
                    transactionId = Math.abs(random.nextLong());
                } else {
                    buffer.put(transactionId, task);
                    break;
                }
            }
        }
        return transactionId;
    }

}

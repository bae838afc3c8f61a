/*
 * Keeps a size-bounded store of contexts keyed by transaction ID, and every access is synchronized
 * on the buffer instance.
 */
package ee.talrolor.azca.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContextBuffer<K, V extends Context> {
  
  private final int size;
  private Map<K, V> buffer;
  
  public ContextBuffer(final int size, final boolean deleteExpired) {
    this.size = size;
    // LinkedHashMap calls removeEldestEntry after each put and drops at most the one
    // oldest-inserted entry: it does so when the limit is exceeded or, with deleteExpired set,
    // when that oldest entry has expired.
    this.buffer = new LinkedHashMap<K, V>() {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > ContextBuffer.this.size || (deleteExpired && eldest.getValue().isExpired());
      }
    };
  }

  public synchronized V getContext(long transactionId) {
    return buffer.get(transactionId);
  }
  
  public synchronized void removeContext(long transactionId) {
    buffer.remove(transactionId);
  }

  /**
   * An unexpired context under the same ID makes this throw InternalError, while an expired one is
   * replaced and keeps its original insertion position.
   */
  public synchronized void addContext(K transactionId, V ctx) throws Exception {
    V oldCtx = buffer.get(transactionId);
    if (oldCtx != null && !oldCtx.isExpired()) {
      throw new InternalError(
          "Authentication context buffer already contains the context with the given transaction ID: "
              + transactionId);
    }
    buffer.put(transactionId, ctx);
  }
}

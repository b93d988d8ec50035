package com.syratec.interaction.handlers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The HandlerCtxHolder class wraps a thread local map to store data saved at different
 * stages and pass it between handler stages.
 */
public final class HandlerCtxHolder {
  /**
   * Keys for values passed between handler stages on the same thread.
   */
  public enum MAPKEY {
    MESSAGE,
    SKILLTRANSFER,
  }

  /**
   * Values stay with the thread until clearContext runs. On reused threads, clear after each
   * message so data does not carry over.
   */
  private static final ThreadLocal<Map<MAPKEY, Object>> contextHolder = new ThreadLocal<>();

  /** return the handlers thread local context, creating it if absent. */
  public static Map<MAPKEY, Object> getContext() {
    // Created lazily, so get and put always find a map.
    if (contextHolder.get() == null) {
      contextHolder.set(new ConcurrentHashMap<>());
    }
    return contextHolder.get();
  }

  public static Object get(MAPKEY key) {
    Map<MAPKEY, Object> context = getContext();
    if (context != null) {
      return context.get(key);
    }

    return null;
  }

  /**
   * Null values are never stored and return false. ConcurrentHashMap would reject them anyway.
   */
  public static boolean put(MAPKEY key, Object value) {
    Map<MAPKEY, Object> context = getContext();
    if (context == null || value == null) {
      return false;
    } else {
      return context.put(key, value) != null;
    }
  }

  public static void clearContext() {
    contextHolder.remove();
  }

  /**
   * Does not create a context when none exists.
   */
  public static void clearContext(MAPKEY key) {
    if (key == null || contextHolder.get() == null) {
      return;
    }
    contextHolder.get().remove(key);
  }
}

/*
 * Eager singleton built when the class loads, so every getInstance caller shares one ExecutorPool.
 */
package com.belrenor.executor;

/** Holds the process-wide ExecutorPool. */
public final class ExecutorRegistry {
  private static final ExecutorRegistry INSTANCE = new ExecutorRegistry();

  public final ExecutorPool pool = new ExecutorPool();

  public static ExecutorRegistry getInstance() {
    return INSTANCE;
  }
}

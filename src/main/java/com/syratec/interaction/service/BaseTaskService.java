package com.syratec.interaction.service;

/**
 * Task service interface
 *
 * @param <T>
 */
public interface BaseTaskService<T> {
  /**
   * Add task to be executed.
   *
   * @param task
   */
  void execute(T task);
}

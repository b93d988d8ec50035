package com.syratec.interaction.handlers;

/**
 * The IActionNotifier interface is to provide interface for Action Handler, which can call when action is finished.
 */
public interface IActionNotifier {

  /**
   * The no-op default lets notifiers implement only what they need.
   */
  default void notifySubscriber(long tenantId, long agentId, String workItemId) {}
}

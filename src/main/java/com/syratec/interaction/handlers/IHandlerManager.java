package com.syratec.interaction.handlers;

import com.syratec.interaction.model.F9IntrxMessage;

/**
 * The IHandlerManager interface is to find and execute customized handlers on event reception.
 */
public interface IHandlerManager {

  /**
   * Look up Handlers and execute them in a sequence.
   */
  public void executeHandlers(F9IntrxMessage message);
}

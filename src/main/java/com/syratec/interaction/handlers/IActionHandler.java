package com.syratec.interaction.handlers;

import com.syratec.foundation.logging.LoggingContext;
import com.syratec.interaction.model.F9ActionMessage;
import com.syratec.interaction.model.ProfileTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The IActionHandler interface is to wrap up handler logic,
 * and provide APIs to call handler from Interaction message
 */
public interface IActionHandler<T> {

  static final Logger LOGGER = LoggerFactory.getLogger(IActionHandler.class);

  /**
   * Process an action event, return false when handler failed
   * @return true if the handler succeeded, false otherwise.
   */
  default boolean process(long domainId, String agentId, String interactionId, T event) {

    // createActionMessage runs outside the try block, so its exceptions reach the caller instead
    // of turning into false.
    ProfileTimer profileTimer = new ProfileTimer();
    F9ActionMessage<T> message = createActionMessage(domainId, agentId, interactionId, event);
    String handlerName = this.getClass().getSimpleName();

    // The logging context is set before the hooks so that their logs carry the interaction and
    // handler name.
    LoggingContext.injectInteractionContext(message);
    LoggingContext.setLogContext(LoggingContext.Field.ACTION, handlerName);
    LOGGER.debug("Action begin");

    boolean bRet = true;

    try {
      preHandleHook(message);
      bRet = this.handle(message);
      // Elapsed time is taken before postHandleHook, so it excludes that hook.
      LoggingContext.setLogContext(LoggingContext.Field.ELAPSED_TIME, profileTimer.getElapsedTime());
      postHandleHook(message);
      LOGGER.debug("Action end: {}", bRet ? "succeeded" : "failed");
    } catch (Exception ex) {
      LOGGER.error("Action end: failed", ex);
      bRet = false;
    } finally {
      // Clears all logging context, including fields set by the hooks or the handler.
      LoggingContext.clearAllContext();
    }

    return bRet;
  }
  /**
   *  Hook before calling handler . Eg: set context
   */
  default void preHandleHook (F9ActionMessage<T> requestMessage) {
  };

  /**
   *  Hook after calling handler . Eg: Cleanup
   */
  default void postHandleHook(F9ActionMessage<T> requestMessage) {
  }

  /**
   *  handling and process a F9ActionMessage
   * @return true if the handler executed successfully, false otherwise.
   */
  boolean handle(F9ActionMessage<T> message);

  F9ActionMessage<T> createActionMessage(long domainId, String agentId, String interactionId, T event);

}

/*
 * Template for the interaction handlers: process wraps the subclass's handle step with an
 * overridable pre-hook before it and a post-hook after it. It logs begin, end and failure with the
 * concrete class name and records the elapsed time in the logging context. Any exception from a
 * hook or from handle is logged and rethrown unchanged, so callers such as the handler managers
 * decide how a failure counts.
 */
package com.syratec.interaction.handlers.impl;

import com.syratec.foundation.logging.LoggingContext;
import com.syratec.interaction.handlers.IHandler;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ProfileTimer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base handler class implementation
 *
 *
 */
public abstract class BaseHandler implements IHandler<F9IntrxMessage> {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseHandler.class);

    protected BaseHandler() {
    }
    
    @Override
    public final boolean process(F9IntrxMessage message) {

        boolean bRet = true;
        ProfileTimer profileTimer = new ProfileTimer();
        String handlerName = getClass().getSimpleName();

        LOGGER.debug("Handler begins for {}", handlerName);

        try {
            preHandleHook(message);
            bRet = handle(message);
            // Elapsed time and the post-hook are reached only when handle returns normally; a
            // throw skips both.
            LoggingContext.setLogContext(LoggingContext.Field.ELAPSED_TIME, profileTimer.getElapsedTime());
            postHandleHook(message);
            LOGGER.debug("Handler ends successfully for {}", handlerName);
            return bRet;
        } catch (Exception ex) {
            LOGGER.error("Handler failed for {}", handlerName, ex);
            throw ex;
        }
    }
    
    public abstract boolean handle(F9IntrxMessage message);

    // can override this method
    protected void preHandleHook(F9IntrxMessage message) {}

    // can override this method
    protected void postHandleHook(F9IntrxMessage message) {
        LoggingContext.injectInteractionContext(message);
    }
}

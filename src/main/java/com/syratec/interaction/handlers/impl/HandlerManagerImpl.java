package com.syratec.interaction.handlers.impl;

import com.syratec.foundation.logging.LoggingContext;
import com.syratec.interaction.controller.IvrCallbackController;
import com.syratec.interaction.handlers.IHandler;
import com.syratec.interaction.handlers.IHandlerManager;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ProfileTimer;

import java.util.Arrays;
import java.util.Collection;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * HandlerManagerImpl
 * Responsible for creating the handler chain and invoking it.
 * It splits the handlers into 2 groups: one for the IVR invocation, and the
 * other as fallback/default handlers.
 */

@Service("HandlerManagerImpl")
public final class HandlerManagerImpl implements IHandlerManager {

    private static final Logger LOG = LoggerFactory.getLogger(HandlerManagerImpl.class);
    private Collection<IHandler<F9IntrxMessage>> ivrHandlers;
    private Collection<IHandler<F9IntrxMessage>> fallbackHandlers;
    
    @Autowired
    IvrCallbackController callBack;

    @PostConstruct
    public void init() {
        LOG.debug("Initializing HandlerManager...");
        // Order matters: LoadValidate must pass before CallIvr runs. Arrays.asList gives fixed
        // lists built once, after callBack is injected.
        ivrHandlers = Arrays.asList(new LoadValidateHandlerImpl(),
                new CallIvrHandlerImpl(callBack));

        // The database is updated before dispatching to the agent console.
        fallbackHandlers = Arrays.asList(new UpdateDbHandlerImpl(), new DispatchHandlerImpl());
    }

    /**
     * Inner processing part. 2 set of handlers
     * Set 1: Calls IVR service. If it succeeded, processing ends there.
     * Otherwise, set 2 is executed.
     * Set 2: Calls UpdateDatabase, and Dispatch (send out to AC).
     * Exceptions are logged and rethrown.
     * @param message Message to process
     */
    @Override
    public void executeHandlers(final F9IntrxMessage message) {
        
        ProfileTimer timer = new ProfileTimer();
        try {
            if (message == null) {
                LOG.error("Null message received");
                // The finally block still runs, so the elapsed time is logged and the context
                // cleared even for a null message.
                return;
            }

            LoggingContext.injectInteractionContext(message);

            boolean ivrSucceeded = executeHandlers(message, ivrHandlers);
            // Any false from the IVR chain, including a swallowed exception, sends the message
            // through the fallback chain. The fallback chain's result is ignored.
            if (!ivrSucceeded) {
                // Count the fallback due to IVR error
                MetricMonitorRegistry.incCampaignFailedToDefault(
                                new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), message.getMediaType()));
                executeHandlers(message, fallbackHandlers);
            }

        } catch (Exception ex) {
            // Log it and throw further
            LOG.error("Failed to execute the handlers", ex);
            // Handler exceptions are already swallowed by execute, so only exceptions outside the
            // handlers reach here.
            throw ex;
        } finally {
            updateContext(timer);
            LoggingContext.clearAllContext();
        }
    }

    /**
     * Stops at the first handler returning false. An empty collection returns false.
     */
    private boolean executeHandlers(F9IntrxMessage message, Collection<IHandler<F9IntrxMessage>> handlers) {
        boolean result = false;
        for (IHandler<F9IntrxMessage> handler : handlers) {
            result = execute(handler, message);
            if (!result) // Bomb-out
            {
                break;
            }
        }
        return result;
    }

    private boolean execute(IHandler<F9IntrxMessage> handler, F9IntrxMessage message) {

        try {
            return handler.process(message);
        } catch (Exception ex) {
            LOG.error(String.format("Exception in handler[%s]", handler.getClass().getName()), ex);
        }
        return false;
    }

    private void updateContext(ProfileTimer profileTimer) {
        LoggingContext.setLogContext(LoggingContext.Field.ELAPSED_TIME, profileTimer.getElapsedTime());
        LOG.info("WorkItem handling Finished");
    }
}

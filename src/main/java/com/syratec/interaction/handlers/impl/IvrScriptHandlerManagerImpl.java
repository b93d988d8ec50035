/*
 * Runs three handlers in a fixed order: script execution, database update, then dispatch to the
 * agent console, stopping at the first handler that returns false or throws. The message is marked
 * final only when all three succeed. Whatever the outcome, the finally block stops the
 * interaction's service timer held in MetricMonitorRegistry, logs elapsed time and result, and
 * clears the logging context.
 */
package com.syratec.interaction.handlers.impl;

import com.syratec.foundation.logging.LoggingContext;
import com.syratec.interaction.handlers.IHandler;
import com.syratec.interaction.handlers.IHandlerManager;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ProfileTimer;

import io.micrometer.core.instrument.Timer;

import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * IvrScriptHandlerManagerImpl - Runs the IVR script, updates the database and dispatches the result.
 * 
 */

@Service("IvrScriptHandlerManagerImpl")
public class IvrScriptHandlerManagerImpl implements IHandlerManager {

    private static final Logger LOG = LoggerFactory.getLogger(IvrScriptHandlerManagerImpl.class);
    
    /**
     * Stays null until init runs as the post-construct step, so executeHandlers needs the bean to
     * be initialized first; the same handler instances serve every message.
     */
    private List<IHandler<F9IntrxMessage>> handlers = null;

    @PostConstruct
    public void init() {
        LOG.debug("Initializing HandlerManager...");
        handlers = Arrays.asList(new RunScriptHandlerImpl(), new UpdateDbHandlerImpl(), new DispatchHandlerImpl());
    }

    /**
     * executeHandlers 
     * @param message message to process
     */
    
    @Override
    public void executeHandlers(final F9IntrxMessage message) {
        ProfileTimer profileTimer = new ProfileTimer();
        try {
            LoggingContext.injectInteractionContext(message);
            boolean bResult = false;
            for (IHandler<F9IntrxMessage> handler : handlers) {
                bResult = execute(handler, message);
                if (!bResult) {
                    break;
                }
            }
            // Final is set only when every handler returned true; a handler that threw counts as
            // false.
            if (bResult) {
                message.setFinal(true);
            }
        } catch (Exception ex) {
            LOG.error("Failed to execute the handlers", ex);
            throw ex;
        } finally {
            metricMonitorRegistryStop(message.getInteractionId());
            updateContext(profileTimer, message);
            LoggingContext.clearAllContext();
        }
    }

    private boolean execute(IHandler<F9IntrxMessage> handler, F9IntrxMessage message) {
        try {
            // A thrown handler exception is logged and turned into false, so the loop stops but
            // executeHandlers does not throw for it.
            return handler.process(message);
        } catch (Exception ex) {
            LOG.error("Exception in handler [{}]", handler.getClass().getName(), ex);
            return false;
        }
    }

    private void updateContext(ProfileTimer profileTimer, F9IntrxMessage message) {
        LoggingContext.setLogContext(LoggingContext.Field.ELAPSED_TIME, profileTimer.getElapsedTime());
        // Success is reported from the final flag, which executeHandlers sets only after every
        // handler passed.
        LOG.info("WorkItem handling {}", message.isFinal() ? "was successful" : "failed");
    }

    
    private void metricMonitorRegistryStop(String interactionId) {
        try {
            // The sample is removed after stopping so the registry keeps no entry for a finished
            // interaction. Any error is logged and swallowed so the finally block still updates
            // and clears the logging context.
            Timer.Sample timer = MetricMonitorRegistry.getSample(interactionId);
            if(timer != null) {
                timer.stop(MetricMonitorRegistry.getMeterRegistry().timer("queue.timer.interaction.totaltimeinservice.execution" ));
                MetricMonitorRegistry.removeSample(interactionId);
            } else {
                LOG.error("Timer not found for this interactionId");
            }
        } catch (Exception ex) {
            LOG.error("Exception in metricMonitorRegistryStop", ex);
            return;
        }
    }

}

/*
 * Exposes the REST endpoints under /interaction for text work items. New work items and IVR
 * chatbot action bodies are wrapped into an F9IntrxMessage by InteractionUtil.createNewMessage. A
 * metrics timer sample is then started under the workitem id, and the message goes to the injected
 * IProcessor. Assign, offer, timeout and status-check requests go to handler beans that are looked
 * up from the application context on every call. The deprecated action endpoints accept their
 * requests and do nothing. Two more endpoints probe the processor's connection and shut down
 * metric registries.
 */
package com.syratec.interaction.controller;

import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.serializer.SerializerUtil;
import com.syratec.interaction.exception.SccRuntimeException;
import com.syratec.interaction.handlers.IActionHandler;
import com.syratec.interaction.handlers.impl.action.AssignHandlerSvc;
import com.syratec.interaction.handlers.impl.action.OfferHandlerSvc;
import com.syratec.interaction.handlers.impl.action.StatusCheckHandlerSvc;
import com.syratec.interaction.handlers.impl.action.TimeoutHandlerSvc;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.model.ConnectionInfo;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.processor.IProcessor;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.text.api.AssignBody;
import com.syratec.text.api.DispositionBody;
import com.syratec.text.api.EndBody;
import com.syratec.text.api.OfferBody;
import com.syratec.text.api.RejectBody;
import com.syratec.text.api.StatusCheckBody;
import com.syratec.text.api.TimeoutBody;
import com.syratec.text.api.TransferToAgentBody;
import com.syratec.text.api.TransferToGroupBody;
import com.syratec.text.api.WorkItem;
import com.syratec.text.api.chatbot.ChatBotActionBody;

import io.micrometer.core.instrument.Timer;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handles the text workItem action requests.
 *
 */
@RestController
@RequestMapping(value = "/interaction")
public class InteractionSvcController {

    private static final Logger LOGGER = LoggerFactory.getLogger(InteractionSvcController.class);

    /**
     * Shared by processInteraction, ivrAction and the test endpoint; the action endpoints use
     * context-looked-up handlers instead.
     */
    @Autowired
    IProcessor processor;

    /**
     * Returns at once without touching any argument, so the caller gets an empty success response
     * and nothing is processed.
     */
    @Deprecated
    @PatchMapping("/orgs/{orgId}/users/{userId}/workitems/{workitemId}/accept")
    public void acceptInteraction(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId) {
        return;
    }

    /**
     * The JSON body must still bind to DispositionBody, so Spring rejects a malformed body before
     * this no-op runs; the same holds for the other deprecated endpoints with bodies.
     */
    @Deprecated
    @PatchMapping("/orgs/{orgId}/users/{userId}/workitems/{workitemId}/disposition")
    public void dispositionInteraction(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId, @RequestBody DispositionBody requestBody) {
        return;
    }

    @Deprecated
    @PatchMapping("/orgs/{orgId}/users/{userId}/workitems/{workitemId}/end")
    public void endInteraction(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId, @RequestBody EndBody requestBody) {
        return;
    }

    @Deprecated
    @PatchMapping("/orgs/{orgId}/users/{userId}/workitems/{workitemId}/reject")
    public void rejectInteraction(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId, @RequestBody RejectBody requestBody) {
        return;
    }

    @Deprecated
    @PatchMapping("/orgs/{orgId}/users/{userId}/workitems/{workitemId}/transferToAgent")
    public void transferInteractionToAgent(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId, @RequestBody TransferToAgentBody requestBody) {
        return;
    }

    @Deprecated
    @PatchMapping("/orgs/{orgId}/users/{userId}/workitems/{workitemId}/transferToGroup")
    public void transferInteractionToGroup(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId, @RequestBody TransferToGroupBody requestBody) {
        return;
    }

    @PatchMapping(value = "/orgs/{orgId}/users/{userId}/workitems/{workitemId}/assign")
    public void assignInteraction(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId, @RequestBody AssignBody requestBody) {
        // The handler is fetched by its concrete class on every request rather than injected, then
        // used through the generic IActionHandler interface typed to the body.
        IActionHandler<AssignBody> actionHandler = SccAppContextUtil.getService(AssignHandlerSvc.class);
        actionHandler.process(orgId, userId, workitemId, requestBody);
    }

    @PatchMapping(value = "/orgs/{orgId}/users/{userId}/workitems/{workitemId}/offer")
    @ResponseStatus(HttpStatus.OK)
    public void offerInteraction(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId, @RequestBody OfferBody requestBody) {
        // Same lookup-and-delegate pattern as assign, with the offer handler and OfferBody.
        IActionHandler<OfferBody> actionHandler = SccAppContextUtil.getService(OfferHandlerSvc.class);
        actionHandler.process(orgId, userId, workitemId, requestBody);
    }

    @PatchMapping(value = "/orgs/{orgId}/users/{userId}/workitems/{workitemId}/timeout")
    @ResponseStatus(HttpStatus.OK)
    public void timeOutInteraction(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @PathVariable("workitemId") String workitemId, @RequestBody TimeoutBody requestBody) {
        // Same pattern with the timeout handler and TimeoutBody.
        IActionHandler<TimeoutBody> actionHandler = SccAppContextUtil.getService(TimeoutHandlerSvc.class);
        actionHandler.process(orgId, userId, workitemId, requestBody);
    }

    /**
     * This path has no workitem segment because the status check covers the user's work items as a
     * whole.
     */
    @PatchMapping(value = "/orgs/{orgId}/users/{userId}/workitems/statuscheck")
    @ResponseStatus(HttpStatus.OK)
    public void checkInteractionsStatus(@PathVariable("orgId") long orgId, @PathVariable("userId") String userId, @RequestBody StatusCheckBody requestBody) {
        IActionHandler<StatusCheckBody> actionHandler = SccAppContextUtil.getService(StatusCheckHandlerSvc.class);
        // An empty string stands in the workitem id argument, so the handler must not rely on it
        // for this action.
        actionHandler.process(orgId, userId, "", requestBody);
    }

    @GetMapping("/test")
    public ConnectionInfo test(HttpServletRequest request) {
        // The ConnectionInfo returned by the processor is serialized directly as the response
        // body.
        return processor.verifyConnection();
    }

    @PutMapping("/unregister")
    public void closeMetrics(HttpServletRequest request) {
        // A PUT with no body that closes the metric registry; the request parameter is unused.
        MetricMonitorRegistry.closeMetrics();
    }

    @PutMapping("/unregister/campaign")
    public void stopCampaignMetrics(HttpServletRequest request) {
        // Stops only the campaign-level metrics, leaving the rest of MetricMonitorRegistry open.
        MetricMonitorRegistry.stopCampaignMetrics();
    }


    /**
     * REST API endpoint to process the  <i>incoming</i> interactions.
     *
     * @param orgId      the unique identifier for an organization. Here, It's a mandatory param.
     * @param workitemId the unique identifier of the interaction.
     * @param wiBody     the representation of new <i>Interaction</i> object.
     * @return <code>true</code> if processing of the interaction is succeeded.
     */
    @PostMapping("/orgs/{orgId}/workitems/{workitemId}/new")
    @ResponseStatus(HttpStatus.OK)
    public boolean processInteraction(@PathVariable("orgId") long orgId, @PathVariable("workitemId") String workitemId,
                                      @RequestBody WorkItem wiBody) {
        // The body is never written to the info log; "******" marks that one arrived and an empty
        // string marks that none did.
        LOGGER.info("Handling new message for domainId[{}] workItemId[{}] wiBody[{}]",
                orgId, workitemId, (wiBody != null ? "******" : ""));

        // Rejects a negative orgId, a null or blank workitem id (for example "  " trims to length
        // 0) and a missing body; orgId 0 passes. The body is serialized into the exception text
        // only when present.
        if (orgId < 0 || workitemId == null || workitemId.trim().length() == 0 || wiBody == null) {
            throw new SccRuntimeException(
                    String.format("Invalid orgId[%d], workitemId[%s], or body[%s]", orgId, workitemId,
                            (wiBody != null ? SerializerUtil.serialize(wiBody) : "")));
        }

        // Built before the try block so the catch can log the same message id that was used for
        // the debug line.
        F9IntrxMessage msg = InteractionUtil.createNewMessage(orgId, workitemId, wiBody);

        LOGGER.debug("invoking IS processor for {}", InteractionUtil.getMsgId4Log(msg));
        try {
            // The timer sample is stored under the workitem id before processing starts, so any
            // later lookup by that id finds this request's start time.
            MetricMonitorRegistry.setSample(workitemId, Timer.start(MetricMonitorRegistry.getMeterRegistry()));
            processor.process(msg);
            // True is returned only when process completes without throwing; failures never yield
            // false.
            return true;
        } catch (Exception ex) {
            LOGGER.error(String.format("Failed to process the message for %s", InteractionUtil.getMsgId4Log(msg)), ex);
            // Rethrown after logging so the caller sees the failure; because the method declares
            // no checked exceptions, only unchecked ones can reach this catch.
            throw ex;
        }
    }

    @PostMapping(value = "/orgs/{orgId}/workitems/{workitemId}/ivr/action")
    @ResponseStatus(HttpStatus.OK)
    public boolean ivrAction(@PathVariable("orgId") long orgId, @PathVariable("workitemId") String workitemId,
                             @RequestBody ChatBotActionBody requestBody) {
        // Unlike processInteraction, this performs no validation of orgId, workitemId or body
        // before building the message from the ChatBotActionBody.
        F9IntrxMessage msg = InteractionUtil.createNewMessage(orgId, workitemId, requestBody);
        LOGGER.debug("Invoking IS IVR action processor for {}", InteractionUtil.getMsgId4Log(msg));
        try {
            // Same timer keying by workitem id as for new work items.
            MetricMonitorRegistry.setSample(workitemId, Timer.start(MetricMonitorRegistry.getMeterRegistry()));
            processor.process(msg);
            return true;
        } catch (Exception ex) {
            LOGGER.error(String.format("Failed to process the this message for %s", InteractionUtil.getMsgId4Log(msg)), ex);
            throw ex;
        }
    }
}

/*
 * Drives an IVR script session for an interaction message by stepping through stages over HTTP.
 * handle picks the starting state and runs nextAction under the campaign script timer; the state
 * comes from the IVA action body of a resuming message, or is parsed from the IVR creation
 * response. nextAction loops: it GETs a stage of 0 or less or POSTs a later stage, then checks the
 * reply for an error code and parses the next state. It copies skill transfer, disposition, agent
 * transfer or IVA data onto the message, and stops on agent transfer, IVA, an end state, a
 * repeated stage or a final stage. When the loop asks for it or throws SccIvrException, the
 * session is cancelled with an HTTP DELETE.
 */
package com.syratec.interaction.handlers.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.httpclient.HttpConfig;
import com.syratec.foundation.httpclient.HttpService;
import com.syratec.foundation.logging.LoggingContext;
import com.syratec.foundation.serializer.SerializerUtil;
import com.syratec.interaction.exception.SccIvrException;
import com.syratec.interaction.exception.SccIvrSessionActionException;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ivr.IvrActionRequest;
import com.syratec.interaction.model.ivr.IvrActionState;
import com.syratec.interaction.model.ivr.IvrAgentTransfer;
import com.syratec.interaction.model.ivr.IvrDisposition;
import com.syratec.interaction.model.ivr.IvrIva;
import com.syratec.interaction.model.ivr.IvrModuleType;
import com.syratec.interaction.model.ivr.IvrOutboundemailRequest;
import com.syratec.interaction.model.ivr.IvrResponseState;
import com.syratec.interaction.model.ivr.IvrSkillTransfer;
import com.syratec.interaction.parser.IIntrxParser;
import com.syratec.interaction.parser.IvrStateParser;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.interaction.util.IvrUtil;
import com.syratec.text.api.chatbot.ChatBotActionBody;
import com.syratec.text.common.DispositionType;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class RunScriptHandlerImpl extends BaseHandler {

    private static final Logger LOG = LoggerFactory.getLogger(RunScriptHandlerImpl.class);
    private static final String IVR_END_STATE_REACHED = "One of the end states has reached, need to exit session";
    private static final String REACHING_END_STATE = "Reaching script end state";
    /**
     * Used both as the log text and as the message of the exception thrown when a stage call
     * fails.
     */
    private final static String FAILED_TO_INVOKE_IVR_ACTION = "Failed to invoke this IVR session action url";


    /**
     * Always returns true. When the message is null, script execution is skipped or no IVR base
     * URL is set, it returns without doing anything else.
     */
    @Override
    public boolean handle(F9IntrxMessage message) {
        // Execute Script:
        //
        if (message == null) {
            LOG.error("F9IntrxMessage is required for invoking the IVR service.");
            return true;
        }
        if (message.isSkipScriptExecution()) {
            LOG.debug("Skipping Script execution");
            return true;
        }

        String ivrUrl = IvrUtil.getBaseIvrUrl();
        if (ivrUrl == null || ivrUrl.trim().isEmpty()) {
            LOG.error("No IVR endpoint specified");
            return true;
        }
        // ivrActionState is assigned in two branches, so it is not effectively final; copying it
        // into the final ivrAction lets the lambda below capture it.
        final IvrActionState ivrAction;
        IvrActionState ivrActionState = null;
        // A message carrying an IVA action body resumes a session from the JSON state stored in
        // that body and counts as an IVA continuation. Otherwise the state is parsed from the IVR
        // creation response and counts as a new IVR.
        if (message.getIvaActionBody() != null) {
            MetricMonitorRegistry.incCampaignIVAContinued(new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), message.getMediaType()));
            ivrActionState = new Gson().fromJson(message.getIvaActionBody().getIvrActionState(),
                    IvrActionState.class);
        } else {
            MetricMonitorRegistry.incIvrCreationSuccessCounter(new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), message.getMediaType()));
            ivrActionState = parseIvrState(message, message.getIvrResponseEntity().toString());
        }
        ivrAction = ivrActionState;
        boolean bCleanSession = false;
        // The lambda's result decides whether the session gets cancelled. It is true when
        // nextAction stopped at an agent transfer or an end state, and the timer records how long
        // the whole script ran.
        try {
            bCleanSession = MetricMonitorRegistry.getCampaignScriptTimer(new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), message.getMediaType()))
                    .record(
                            () -> {
                                final Map<String, String> ivrParameters = getIvrParameters(message, ivrAction);
                                return nextAction(message, ivrAction, ivrParameters);
                            }
                    );
        } catch (SccIvrException se) {
            LOG.error("Exception occured while running the script", se);
            bCleanSession = true;
        }
        // The first state is enough here because parseNextIvr carries its session id onto every
        // later state.
        if (ivrAction != null && bCleanSession) {
            cleanSession(message, ivrAction);
        }
        return true;
    }

    private IvrResponseState parseIvrState(F9IntrxMessage message, String ivrBody) {
        IIntrxParser<IvrResponseState> ivrParser = SccAppContextUtil.getService(IvrStateParser.class);
        return ivrParser.parse(message, ivrBody);
    }

    /**
     * Returns null unless the message carries an IVA action body, and a JSON failure while
     * composing also yields null. A null map makes handleActionRequest send the name "userError"
     * instead of arguments.
     */
    private Map<String, String> getIvrParameters(F9IntrxMessage message, IvrActionState ivrState) {
        Map<String, String> parameters = null;
        if (message.getIvaActionBody() != null) {
            try {
                parameters = IvrUtil
                        .composeIvaReturnParameters(message.getIvaActionBody(), ivrState.getReturnVariable());
            } catch (JsonProcessingException e) {
                LOG.error("Exception", e);
            }
        }
        return parameters;
    }

    /**
     * Without a session id there is nothing to cancel. Failures, whether a non-2xx reply or an
     * exception, are only logged, so cleanup never changes what handle returns.
     */
    private void cleanSession(F9IntrxMessage message, IvrActionState ivrActionState) {
        // Invoke IVR service to cancel the session:
        //
        if (ivrActionState == null || ivrActionState.getSessionId() == null || ivrActionState.getSessionId().isEmpty()) {
            return;
        }

        ResponseEntity<String> respEntity;
        String cancelSessionUrl = IvrUtil.getSessionBaseUrl(ivrActionState);
        try {
            respEntity = handleCleanActionRequest(message, cancelSessionUrl);
            if (respEntity != null && respEntity.getStatusCode().is2xxSuccessful()) {
                LOG.debug("Cancelling IVR session successful: result[{}]!!!", respEntity.getBody());
            } else {
                LOG.error("Cancelling IVR session failed!!!");
            }
        } catch (Exception e) {
            LOG.error("Exception in cancelling session!!!", e);
        }
        return;
    }

    /**
     * Sends a DELETE with no body and no extra headers to the session URL.
     */
    private ResponseEntity<String> handleCleanActionRequest(F9IntrxMessage message, String cancelUrl) {
        HttpService httpSvc = SccAppContextUtil.getHttpService();
        LOG.debug("Invoking IVR cancel session for {} url[{}]", InteractionUtil.getMsgId4Log(message), cancelUrl);
        return httpSvc.invokeDelete(new HttpConfig(cancelUrl, null, null),
                String.class,
                null, (Object[]) null);
    }

    /**
     * Returns true only when the loop stopped at an agent transfer or an end state. An IVA stop, a
     * repeated stage, a final stage or a 404 all return false. The same initialParameters map is
     * sent with every POST, not only the first.
     */
    private boolean nextAction(final F9IntrxMessage message, IvrActionState ivrActionState, Map<String, String> initialParameters) {
        // The start time is kept on the message, and the limit below measures the whole loop from
        // it.
        message.setStartTime(System.currentTimeMillis());
        boolean isWaitForAction = false;
        long maxOverallExecutionTime = IvrUtil.getMaxOverallExecutionTime();

        while (ivrActionState != null) {
            String nextUrl = IvrUtil.getNextActionUrl(ivrActionState);
            // A limit of 0 or less disables the check. The check runs before each request, so one
            // slow call is not cut short. Example: with a 30000 ms limit and a start at t, the
            // first iteration beginning after t+30000 throws, carrying only domain, person and
            // interaction ids.
            if (maxOverallExecutionTime > 0 && System.currentTimeMillis() > message.getStartTime() + maxOverallExecutionTime) {
                MetricMonitorRegistry.incCampaignFailedLongScripts(new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), message.getMediaType()));
                throw new SccIvrException(String.format("IVR action timed out exceeded %d milliseconds", maxOverallExecutionTime), new F9IntrxMessage(message.getDomainId(), message.getPersonId(), message.getInteractionId()));
            }

            LoggingContext.setLogContext(LoggingContext.Field.ACTION, ivrActionState.toString());

            ResponseEntity<String> respEntity = handleActionRequest(ivrActionState, nextUrl, initialParameters);

            IvrResponseState nextIvrState = null;
            // 0 means the stage succeeded. 404, whether from the HTTP status or from the JSON
            // error code, leads to session-recovery handling, and any other code aborts the
            // script.
            int errorCode = extractErrorCode(respEntity);
            if (errorCode == 0) {
                LOG.debug("IVR stage[{}] module[{}]- Rest result[{}]", ivrActionState.getStage(), ivrActionState.getModuleName(), respEntity.getBody());

                nextIvrState = parseNextIvr(message, ivrActionState, respEntity.getBody());
                LOG.debug("IVR next stage[{}] module[{}]", nextIvrState.getStage(), nextIvrState.getModuleName());
                // Failures while copying the result onto the message are logged and skipped, so
                // the stop checks below still run.
                try {
                    checkAndUpdateIvrResult(message, nextIvrState);
                } catch (Exception e) {
                    LOG.error("Exception in Updating IVR result", e);
                }

                // An agent transfer stops the loop and asks for the session to be cancelled. An
                // IVA module stops it but leaves the session open, to be resumed by a later
                // message that carries an IVA action body.
                if (isStopRequired(nextIvrState.getIvrModuleType())) {
                    isWaitForAction = true;
                    break;
                } else if (isStopInterruptRequired(nextIvrState.getIvrModuleType())) {
                    isWaitForAction = false;
                    break;
                }

                if (IvrUtil.isEndState(nextIvrState)) {
                    LOG.debug("{} states:{}", IVR_END_STATE_REACHED, nextIvrState);
                    isWaitForAction = true;
                    break;
                }
            } else if (errorCode == HttpStatus.NOT_FOUND.value()) {
                LOG.debug("A session {} is not found. Recovering after GR/MGR.", ivrActionState.getSessionId());
                ChatBotActionBody ivaBody = message.getIvaActionBody();
                if (ivaBody != null && (ivaBody.getReason() != ChatBotActionBody.ChatBotReason.ESCALATE_TO_LIVEAGENT)) {
                    message.setDisposition(
                            new IvrDisposition(DispositionType.DISPOSITION_CLOSED_IN_IVR.getId(),
                                    "Closed in Ivr", true));
                }
            } else {
                LOG.debug("{}[{}] for this state:{}", FAILED_TO_INVOKE_IVR_ACTION, nextUrl, ivrActionState);
                throw generateIvrSAException(FAILED_TO_INVOKE_IVR_ACTION, message, ivrActionState);
            }

            // A stage that answers with its own stage number, e.g. stage 3 returning stage 3,
            // breaks the loop and counts a failed long script. The loop continues only for a
            // positive stage that is not marked last.
            if (nextIvrState == null) {
                ivrActionState = null;
            } else if (ivrActionState.getStage() == nextIvrState.getStage()) {
                LOG.warn("Discontinue IVR script due to same state; script might not be configured properly!!!");
                MetricMonitorRegistry.incCampaignFailedLongScripts(new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), message.getMediaType()));
                break;
            } else if (nextIvrState.getStage() > 0 && !nextIvrState.isLast()) {
                ivrActionState = nextIvrState;
            } else {
                ivrActionState = null;

                LOG.debug("{}", REACHING_END_STATE);
                break;
            }
        }
        return isWaitForAction;
    }

    /**
     * A stage of 0 or less is fetched with a plain GET. Positive stages POST a JSON body naming
     * the module and script, carrying either the argument map or, when it is null, the name
     * "userError".
     */
    private ResponseEntity<String> handleActionRequest(IvrActionState ivrState, String nextUrl, Map<String, String> parameters) {
        ResponseEntity<String> respEntity;
        HttpService httpSvc = SccAppContextUtil.getHttpService();
        if (ivrState.getStage() <= 0) {
            LOG.debug("Invoking IVR Action for url[{}]", nextUrl);
            respEntity = httpSvc.invokeGet(new HttpConfig(nextUrl, null, null),
                    String.class,
                    null, (Object[]) null);

        } else {
            IvrActionRequest ivrActionReq = new IvrActionRequest();
            ivrActionReq.setModuleId(ivrState.getModuleId());
            ivrActionReq.setScriptId(ivrState.getScriptId());

            if (parameters != null) {
                ivrActionReq.setArgs(parameters);
            } else {
                ivrActionReq.setName("userError");
            }

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(org.springframework.http.MediaType.APPLICATION_JSON_UTF8);
            HttpEntity<IvrActionRequest> requestEntity = new HttpEntity<>(ivrActionReq, headers);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Invoking IVR Action POST REST for url[{}] with {}", nextUrl, SerializerUtil.serialize(ivrActionReq));
            }
            respEntity = httpSvc.invokePost(new HttpConfig(nextUrl, null, null),
                    String.class,
                    requestEntity, (Object[]) null);
        }
        return respEntity;
    }

    /**
     * Domain, campaign and session ids are always taken from the previous state, overriding
     * whatever the parser set. This keeps one session id through every stage.
     */
    private IvrResponseState parseNextIvr(F9IntrxMessage message, IvrActionState prevIvrActionState,
                                          String ivrBody) {
        // Parse IVR response:
        //
        IIntrxParser<IvrResponseState> ivrParser = SccAppContextUtil
                .getService(IvrStateParser.class);
        IvrResponseState nextIvrState = ivrParser.parse(message, ivrBody);

        nextIvrState.setDomainId(prevIvrActionState.getDomainId());
        nextIvrState.setCampaignId(prevIvrActionState.getCampaignId());
        nextIvrState.setSessionId(prevIvrActionState.getSessionId());

        return nextIvrState;
    }

    /**
     * Copies the stage outcome onto the message by module type. A non-null skill transfer or
     * disposition is stored; play, IVA and agent-transfer modules go to their handlers; other
     * types change nothing.
     */
    private void checkAndUpdateIvrResult(F9IntrxMessage message, IvrResponseState ivrState) {
        if (ivrState == null) {
            return;
        }

        switch (ivrState.getIvrModuleType()) {
            case MOD_ST:
                IvrSkillTransfer st = ivrState.getSkillTransfer();
                if (st != null) {
                    message.setSkillTransfer(st);
                }
                break;
            case MOD_HANGUP:
                IvrDisposition disp = ivrState.getDisposition();
                if (disp != null) {
                    message.setDisposition(disp);
                }
                break;
            case MOD_PLAY:
                handleOutboundEmail(message, ivrState);
                break;

            case MOD_IVA:
                handleIvaAction(message, ivrState);
                break;

            case AGENT_TRANSFER:
                handleAgentTransfer(message, ivrState);
                break;

            default:
                break;
        }
    }

    private boolean isStopRequired(IvrModuleType ivrModuleType) {
        return (ivrModuleType == IvrModuleType.AGENT_TRANSFER);
    }
    private boolean isStopInterruptRequired(IvrModuleType ivrModuleType) {
        return (ivrModuleType == IvrModuleType.MOD_IVA);
    }

    private SccIvrSessionActionException generateIvrSAException(String errMsg, F9IntrxMessage message,
                                                                IvrActionState ivrActionState) {
        return new SccIvrSessionActionException(errMsg, message, ivrActionState);
    }


    /**
     * Only an EMAIL-typed state with a non-empty email body triggers the call. Subject and body
     * are Base64 text, decoded as UTF-8 before posting. A failed call is counted as an auto-reply
     * failure under the EMAIL media type, whatever the message's own media type is.
     */
    private void handleOutboundEmail(F9IntrxMessage message, IvrResponseState ivrState) {
        if (ivrState.getMediaType() == com.syratec.text.common.MediaType.EMAIL.getId() &&
                ivrState.getIvrPlay().getEmailBody() != null && !ivrState.getIvrPlay().getEmailBody().isEmpty()) {
            String emailSubject = getDecodedBase64(ivrState.getIvrPlay().getEmailSubject());
            LOG.debug("Invoking IVR Action Play module for outbound-service url");
            LOG.debug("Invoking IVR email subject {}", emailSubject);
            String serviceUrl = IvrUtil.getOutboundEmailServiceUrl(ivrState, message.getDomainId());
            HttpService httpSvc = SccAppContextUtil.getHttpService();
            IvrOutboundemailRequest ivrOutboundRequest = new IvrOutboundemailRequest();
            ivrOutboundRequest.setBody(getDecodedBase64(ivrState.getIvrPlay().getEmailBody()));
            ivrOutboundRequest.setSubject(emailSubject);

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(org.springframework.http.MediaType.APPLICATION_JSON);
            HttpEntity<IvrOutboundemailRequest> requestEntity = new HttpEntity<>(ivrOutboundRequest, headers);
            LOG.debug("Invoking IVR Action Play module outboundemail-service POST REST for url[{}]", serviceUrl);
            ResponseEntity<String> respEntity = httpSvc.invokePost(new HttpConfig(serviceUrl, null, null),
                    String.class,
                    requestEntity, (Object[]) null);

            if (respEntity != null && respEntity.getStatusCode().is2xxSuccessful()) {
                LOG.debug("IVR stage[{}] module[{}]- Rest result status [{}] body[{}] for Outboundemail service ", ivrState.getStage(), ivrState.getModuleName(), respEntity.getStatusCode(), respEntity.getBody());
            } else {
                MetricMonitorRegistry.incCampaignAutoReplyFailure(new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), com.syratec.text.common.MediaType.EMAIL.getId()));
                LOG.error("IVR stage[{}] module[{}]- Rest result[{}] for Outboundemail service", ivrState.getStage(), ivrState.getModuleName(), respEntity);
            }
        } else {
            LOG.debug("Play module email template Body is empty; not invoking OutboundEmail Service");
        }
    }

    /**
     * The IVA creation metric is counted for every media type, but message fields are set only for
     * chat. The -8000 workedById stored here is what LoadValidateHandlerImpl turns back into -3000
     * when the message returns with an IVA action body. Errors are logged, not thrown.
     */
    private void handleIvaAction(F9IntrxMessage message, IvrResponseState ivrResponseState) {
        MetricMonitorRegistry.incCampaignIVACreation(new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), message.getMediaType()));
        if (ivrResponseState.getMediaType() == com.syratec.text.common.MediaType.CHAT.getId()) { // Populate only for Chat, not for Email
            LOG.debug("Invoking IVR IVA[{}] action for campaign[{}] sessionId[{}]",
                    ivrResponseState.getModuleName(), ivrResponseState.getCampaignId(), ivrResponseState.getSessionId());
            try {
                Object ivrIvaObj = ivrResponseState.getAttribute("ivrIva");
                if (ivrIvaObj instanceof IvrIva) {
                    IvrIva ivrIva = (IvrIva) ivrIvaObj;
                    message.setWorkedById(-8000L);
                    message.setIvaData(ivrIva); // At F9IntrxMessage level!!!
                    message.setIvaState(ivrResponseState); // At F9IntrxMessage level!!!
                    LOG.debug("Composed text event[{}] message for chat bot", message);
                } else {
                    LOG.error("Wrong Iva type:[{}]", ivrIvaObj);
                }
            } catch (Exception ex) {
                LOG.error("Exception", ex);
            }
        }
    }

    /**
     * ANY_AGENT transfers are also flagged to go to any available agent. USERNAME and EXTENSION
     * are stored as given, and other destinations leave the message unchanged.
     */
    private void handleAgentTransfer(F9IntrxMessage message, IvrResponseState ivrState) {
        LOG.debug("Invoking IVR [{}] action for campaign[{}] sessionId[{}]", ivrState.getModuleName(), ivrState.getCampaignId(), ivrState.getSessionId());
        IvrAgentTransfer ivrAgentTransfer = ivrState.getIvrAgentTransfer();
        switch (ivrAgentTransfer.getDestination()) {
            case ANY_AGENT:
                ivrAgentTransfer.setTransferToAnyIfAvailable(true);
                message.setAgentTransfer(ivrAgentTransfer);
                break;
            case USERNAME:
                message.setAgentTransfer(ivrAgentTransfer);
                break;
            case EXTENSION:
                message.setAgentTransfer(ivrAgentTransfer);
                break;
        }
    }


    /**
     * Example: HTTP 500 returns 500; a 200 body {} or one with a null error returns 0; a 200 body
     * {"error":{"code":404}} returns 404. A body that is not a JSON object, or an error without a
     * code, is wrapped in SccIvrException, which aborts the loop and cancels the session.
     */
    private int extractErrorCode(ResponseEntity<String> responseEntity) {
        try {
            if (!responseEntity.getStatusCode().is2xxSuccessful()) {
                return responseEntity.getStatusCode().value();
            } else {
                JSONObject json = new JSONObject(responseEntity.getBody());
                if (json.isNull("error")) {
                    return 0;
                }
                JSONObject errorJSON = json.getJSONObject("error");
                return errorJSON.getInt("code");
            }
        } catch (Exception e) {
            throw new SccIvrException(e);
        }
    }

    /**
     * Null or empty input is returned as is. Malformed Base64 throws IllegalArgumentException,
     * which nextAction catches and logs like other result-copying failures.
     */
    private String getDecodedBase64(String input) {
        if (input != null && !input.isEmpty()) {
            byte[] decodedBytes = Base64.getDecoder().decode(input);
            return new String(decodedBytes, StandardCharsets.UTF_8);
        } else {
            return input;
        }
    }

}

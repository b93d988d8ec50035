/*
 * Handles the results of asynchronous IVR session-creation calls for interaction messages. A JSON
 * response whose "error" is null goes straight to IvrProcessor. An error response is first logged
 * and counted per campaign according to its status code. It is then either retried after a delay
 * through ReQueueTaskService, where a ReQueueTask later runs the message through IProcessor, or
 * sent to IvrProcessor with script execution skipped. Delays come from IvrUtil and differ for chat
 * and other media, indexed by the message's retry count, so that count chooses both the next delay
 * and when retrying stops. Null responses and transport exceptions take the skip-script path.
 */
package com.syratec.interaction.controller;

import com.syratec.interaction.metrics.FailType;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.processor.IProcessor;
import com.syratec.interaction.processor.IvrProcessor;
import com.syratec.interaction.service.ReQueueTaskService;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.interaction.util.IvrUtil;
import com.syratec.text.common.MediaType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IvrCallbackController {
    /**
     * ivrProcessor takes the final IVR result or fallback, while processor is what re-queued
     * retries run through again.
     */
    @Autowired
    IvrProcessor ivrProcessor;

    @Autowired
    IProcessor   processor;

    /**
     * Retry delays in seconds, since retryInteraction queues with TimeUnit.SECONDS; these lists go
     * to IvrUtil.getDelayValues with the setting names, and each holds four entries, e.g. chat
     * retry index 0 waits 2 s and index 3 waits 8 s.
     */
    private static final List<Integer> CHATDELAYS = new ArrayList<Integer>(Arrays.asList(2,4,6,8));
    private static final List<Integer> OTHERDELAYS = new ArrayList<Integer>(Arrays.asList(5,10,15,30));

    private static final Logger      LOG                   = LoggerFactory.getLogger(IvrCallbackController.class);

    /**
     * Message fragments that the handle methods join with FAILED_TO_INVOKE_IVR to build the error
     * log text.
     */
    private static final String SESSION_TIMEOUT = "due to session timed out";
    private static final String UNKNOWN_EXCEPTION = "due to some unkown exception";
    private static final String FAILED_TO_INVOKE_IVR = "Failed to invoke IVR service url";
    private static final String IVR_URL_NOT_VALID = "The specified IVR url is invalid";
    private static final String CAMPAIGN_NOT_STARTED = "Campaign has not started";
    private static final String EXCEEDED_SESSION_DOMAIN = "Tenant exceeded the number of active EW domain sessions";
    private static final String EXCEEDED_SESSION_CAMPAIGN = "Tenant exceeded the number of active EW campaign sessions";
    /**
     * The key in the IVR JSON response whose value decides between success and error handling.
     */
    private static final String ERROR = "error";

    /**
     * Method that handles the success callback. The response JSONs contains two scenarios...
     *
     * 1. Success, with IVR data (error present and null)
     * 2. Success, with error object {code, message}
     *
     * @param message The interaction message
     * @param respEntity The response entity that will be converted to JSON
     */
    public void handleAsyncCallback(F9IntrxMessage message, String respEntity) {
        // A null response is treated as a failure with no retry: it is counted and dispatched with
        // script execution skipped.
        if ( respEntity == null ) {
            LOG.error("Response Entity returned Null.");
            updateAndDispatch(message);
            return;
        }

        // convert string to JSON
        JSONObject jsonObject = new JSONObject(respEntity);

        LOG.debug("IVR - Create session result[{}]", respEntity);
        // Success requires the "error" key to be present with a JSON null value; a response with
        // no "error" key falls to the else branch, where getJSONObject throws a JSONException.
        if(jsonObject.has(ERROR) && jsonObject.isNull(ERROR)) {
            // The parsed response is attached to the message so IvrProcessor can read the IVR
            // data.
            message.setIvrResponseEntity(jsonObject);
            ivrProcessor.process(message);
        } else {
            // Both lists are resolved on every error callback, so a changed setting applies to the
            // next retry decision.
            List<Integer> chatDelays = IvrUtil.getDelayValues("IVR_session_retries_chat", CHATDELAYS);
            List<Integer> otherDelays = IvrUtil.getDelayValues("IVR_session_retries", OTHERDELAYS);

            JSONObject error = jsonObject.getJSONObject(ERROR);
            // Runs before the retry decision, so every error response increments a failure counter
            // even when it is retried.
            logHttpServerException(message, error);
            // Only a 500 whose message contains "Campaign is not started" skips retrying and goes
            // straight to the fallback.
            if (isNotRetriable(error)) {
                updateAndDispatch(message);
            } else {
                // Chat retries while its retry count is below the chat list size; with defaults,
                // count 1 gives chatDelays.get(1) = 4 s, and retryInteraction then raises the
                // count to 2.
                if ( message.getMediaType().intValue() == MediaType.CHAT.getId()
                        && message.getCurrentRetry() < chatDelays.size()) {
                    // Logs count + 1 because the increment happens inside retryInteraction after
                    // this line.
                    LOG.debug("Retrying the Chat interaction, InteractionId-{} Retry-{}",
                             message.getInteractionId(), message.getCurrentRetry()+1);
                   retryInteraction(message, chatDelays.get(message.getCurrentRetry()));

                } else if ( message.getMediaType().intValue() != MediaType.CHAT.getId()
                        && message.getCurrentRetry() < otherDelays.size()) {
                    LOG.debug("Retrying the interaction, InteractionId-{} Retry-{}",
                             message.getInteractionId(), message.getCurrentRetry()+1);
                    retryInteraction(message, otherDelays.get(message.getCurrentRetry()));
                } else {
                    // Reached once the count equals the list size, e.g. a non-chat message with
                    // count 4 under the four default delays.
                    LOG.warn("Could not invoke IVR due to max allowed retries was reached. Default skill will be used for interaction [{}].",
                            message.getInteractionId());
                    updateAndDispatch(message);
                }
            }
        }
    }

    /**
     * Overload for messages carrying an IVA action body; a null message or a null body is ignored,
     * with no metrics and no processing.
     */
    public void handleAsyncCallback(F9IntrxMessage message) {
        if (message != null && message.getIvaActionBody() != null) {
            ivrProcessor.process(message);
        }
    }


    /**
     * Transport failures get no retry: they go to the same counted fallback as a null response.
     */
    public void handleAsyncCallbackException(F9IntrxMessage message, Throwable error) {
        // updateAndDispatch counts the fallback.
        LOG.debug("HTTP Exceptions",error);
        updateAndDispatch(message);
    }

    /**
     * Shared fallback for null responses, non-retriable errors, exhausted retries and exceptions:
     * it counts one default-routing failure for the campaign and marks the message to skip script
     * execution before IvrProcessor handles it.
     */
    public void updateAndDispatch(F9IntrxMessage message) {
        MetricMonitorRegistry.incCampaignFailedToDefault(new MetricMonitorRegistry.CampaignKey(message.getCampaignId(),
                message.getDomainId(), message.getMediaType()));
        message.setSkipScriptExecution(true);
        ivrProcessor.process(message);
    }


    /**
     * Method that determines if retrying the IVR will make any sense such as campaign not started.
     *
     * @param error Represents the error object returned from the IVR service
     * @return A true if it is not necessary to retry. Otherwise false
     */
    public boolean isNotRetriable(JSONObject error) {
        // The match is a case-sensitive substring test: {code:500, message:"x Campaign is not
        // started"} gives true, while code 503 with the same text gives false; getInt and
        // getString throw if either key is missing.
        return (error.getInt("code") == 500 && error.getString("message").indexOf("Campaign is not started")>-1);
    }

    /**
     * The count is incremented before queuing, so the next error callback for this message indexes
     * the next delay.
     */
    public void retryInteraction(F9IntrxMessage message, long delay) {
        message.incCurrentRetry();
        // The message, delay and seconds unit travel together to the shared queue instance as one
        // ReQueueParameters.
        ReQueueTaskService.getQueueInstance().execute(new ReQueueParameters(message, delay, TimeUnit.SECONDS));
    }

    /**
     * A non-static inner class, so it can construct ReQueueTask, which needs the enclosing
     * controller's processor field.
     */
    public class ReQueueParameters {

        private TimeUnit unit;
        private Runnable task;
        private long delay;
        private F9IntrxMessage message;

        /**
         * The message is held both directly and inside the task it wraps, so the queue can reach
         * it without running the task.
         */
        public ReQueueParameters(F9IntrxMessage message, long delay, TimeUnit unit) {
            this.task = new ReQueueTask(message);
            this.unit = unit;
            this.delay = delay;
            this.message = message;
        }
        public long getDelay() {
            return delay;
        }

        public TimeUnit getUnit() {
            return unit;
        }

        public void setUnit(TimeUnit unit) {
            this.unit = unit;
        }

        public F9IntrxMessage getMessage() {
            return message;
        }

        public Runnable getTask() {
            return task;
        }
    }


    /**
     * Re-enters the message through the general IProcessor rather than IvrProcessor when the queue
     * runs it.
     */
    private class ReQueueTask implements Runnable {
        F9IntrxMessage message;
        public ReQueueTask(F9IntrxMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            processor.process(message);
        }
    }

    /**
     * Builds the failure message for a general server error and counts the failure.
     *
     * @param message       The interaction message
     * @param errMsg        The error message returned by the server
     * @return String with formatted failure message
     */
    private String logGeneralServerException(F9IntrxMessage message, String errMsg) {
        // A null error text yields an empty log message and increments no counter, unlike every
        // other path through logHttpServerException.
        if (errMsg == null) {
            return "";
        }

        // A read timeout in the text is counted as a session timeout; any other text is counted as
        // an unknown failure.
        if ( errMsg.indexOf("SocketTimeoutException: Read timed out") > -1 ) {
            errMsg = String.format("%s %s for %s", FAILED_TO_INVOKE_IVR, SESSION_TIMEOUT, InteractionUtil.getMsgId4Log(message));
            MetricMonitorRegistry.incCampaignRetriesFailedCounter(
                    new MetricMonitorRegistry.CampaignKey(message.getCampaignId(),message.getDomainId(),
                            message.getMediaType()), FailType.SESSION_TIMEOUT_FAIL );
        } else {
            errMsg = String.format("%s %s for %s", FAILED_TO_INVOKE_IVR, UNKNOWN_EXCEPTION, InteractionUtil.getMsgId4Log(message));
            MetricMonitorRegistry.incCampaignRetriesFailedCounter(
                    new MetricMonitorRegistry.CampaignKey(message.getCampaignId(),message.getDomainId(),
                            message.getMediaType()), FailType.UNKNOWN_FAIL );
        }

        return errMsg;
    }

    /**
     * Picks one handler by HTTP status code; each handler builds the log text and increments a
     * campaign failure counter. The "code" and "message" keys must both be present or
     * getInt/getString throw.
     */
    private void logHttpServerException(F9IntrxMessage message, JSONObject error) {
        String failMsg = "";
        int statusCode = error.getInt("code");
        String body = error.getString("message");

        switch (statusCode) {

            case 404:
                failMsg = handleIvrURLError(message);
                break;

            case 503:
                failMsg = handleServiceUnavailableError(body, message);
                break;

            case 500:
                failMsg = handleInternalServiceError(body, message);
                break;

            default:
                failMsg = logGeneralServerException(message, body);
                break;
        }
        LOG.error(failMsg, error);
    }

    /**
     * A 404 is counted as an invalid IVR URL without looking at the body.
     */
    private String handleIvrURLError(F9IntrxMessage message) {
        MetricMonitorRegistry.incCampaignRetriesFailedCounter(
                new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(),
                        message.getMediaType()), FailType.INVALID_URL_FAIL);
        return String.format("%s. %s for %s", FAILED_TO_INVOKE_IVR, IVR_URL_NOT_VALID,
                InteractionUtil.getMsgId4Log(message));
    }

    /**
     * For a 503, "Failed to create session" in the body counts as SESSION_CREATION_FAILED;
     * anything else counts as UNKNOWN_FAIL_503 and places the raw body in the log text instead of
     * the message id.
     */
    private String handleServiceUnavailableError(String body, F9IntrxMessage message) {
        boolean unknownFailure;
        String failCause = UNKNOWN_EXCEPTION;
        FailType failType = FailType.UNKNOWN_FAIL_503;
        if ( body != null ) {
            if (body.length() > 0 && body.indexOf("Failed to create session")>-1) {
                failType = FailType.SESSION_CREATION_FAILED;
                failCause = EXCEEDED_SESSION_CAMPAIGN;
            }
        }
        // Decides whether the log text carries the server body, which is useful only when the
        // cause is unknown, or the message id.
        unknownFailure = failType == FailType.UNKNOWN_FAIL_503;
        MetricMonitorRegistry.incCampaignRetriesFailedCounter(
                new MetricMonitorRegistry.CampaignKey(message.getCampaignId(),message.getDomainId(),
                        message.getMediaType()), failType );
        return String.format("%s %s: %s", FAILED_TO_INVOKE_IVR, failCause,
                (unknownFailure ? body : InteractionUtil.getMsgId4Log(message)));
    }

    /**
     * For a 500, the substrings are checked in order and the first match wins: a body containing
     * both "Failed to create session" and "Campaign is not started" counts as
     * SESSION_CREATION_FAILED, although isNotRetriable still blocks its retry.
     */
    private String handleInternalServiceError(String body, F9IntrxMessage message) {
        boolean unknownFailure;
        String failCause = UNKNOWN_EXCEPTION;
        FailType failType = FailType.UNKNOWN_FAIL_500;
        if ( body != null && body.length() > 0 ) {
            if (body.indexOf("Failed to create session")>-1) {
                failType = FailType.SESSION_CREATION_FAILED;
                failCause = FAILED_TO_INVOKE_IVR;
            } else if (body.indexOf("Campaign is not started")>-1) {
                failType = FailType.CAMPAIGN_NOT_STARTED_FAIL;
                failCause = CAMPAIGN_NOT_STARTED;
            } else if ( body.indexOf("Maximum domain text sessions has been reached")>-1) {
                failType = FailType.EWLIMIT_FAIL_DOMAIN;
                failCause = EXCEEDED_SESSION_DOMAIN;
            } else if ( body.indexOf("Maximum campaign text interactions has been reached")>-1) {
                failType = FailType.EWLIMIT_FAIL_CAMPAIGN;
                failCause = EXCEEDED_SESSION_CAMPAIGN;
            }
        }

        // As in the 503 case, an unrecognised 500 body is logged verbatim in place of the message
        // id.
        unknownFailure = failType == FailType.UNKNOWN_FAIL_500;
        MetricMonitorRegistry.incCampaignRetriesFailedCounter(
                new MetricMonitorRegistry.CampaignKey(message.getCampaignId(),message.getDomainId(),
                        message.getMediaType()), failType );
        return String.format("%s %s: %s", FAILED_TO_INVOKE_IVR, failCause,
                (unknownFailure ? body : InteractionUtil.getMsgId4Log(message)));
    }

}

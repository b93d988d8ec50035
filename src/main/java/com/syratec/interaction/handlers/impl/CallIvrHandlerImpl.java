/*
 * Starts IVR handling for an interaction: handle refuses null messages, media types that the
 * tenant and social profile have not enabled, and a blank IVR base URL, then resolves the channel
 * session URL. A frozen IVR continuation goes straight to the callback controller. Otherwise an
 * IvrWorkItem is built from the work item request or the social item profile and posted as JSON
 * through the shared web client, and the response or error is delivered later to the same
 * controller. A false result lets HandlerManagerImpl fall back to its update and dispatch
 * handlers.
 */
package com.syratec.interaction.handlers.impl;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.foundation.asyncwebclient.F9WebClient;
import com.syratec.interaction.controller.IvrCallbackController;
import com.syratec.interaction.exception.SccUnknownTypeException;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ivr.IvrWorkItem;
import com.syratec.interaction.service.DataService;
import com.syratec.interaction.util.IvrUtil;
import com.syratec.repo.model.SocialItemProfile;
import com.syratec.text.api.WorkItem;
import com.syratec.text.common.SubMediaType;
import com.mysql.cj.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import reactor.core.publisher.Mono;

/**
 * CallIvrHandler - This class invokes the IVR service/endpoint for the first interaction
 * and is called back asynchronously for the subsequent interactions as part of the 
 * IVR orchestration service.
 *
 * It uses WebClient implementation to obtain asynchronous non-blocking deployment model.
 *
 */
public final class CallIvrHandlerImpl extends BaseHandler {

    /**
     * Receives both the direct frozen-IVR continuation and the asynchronous HTTP outcome; it is
     * set once in the constructor.
     */
    private IvrCallbackController callBack;

    private static final Logger LOG = LoggerFactory.getLogger(CallIvrHandlerImpl.class);
    private static final String IVR_CHANNEL_UNDEFINED = "IVR undefined channel exception";
    
    public CallIvrHandlerImpl(IvrCallbackController callBack) {
        this.callBack = callBack;
    }

    @Override
    public boolean handle(F9IntrxMessage message) {

        if (message == null) {
            LOG.error("F9IntrxMessage is required for invoking the IVR service.");
            return false;
        }

        if (!isProfileEnabled4EW(message)) {
            LOG.info("IVR not enabled for mediaType:{}", message.getMediaType());
            return false;
        }

        String ivrUrl = IvrUtil.getBaseIvrUrl();

        if (ivrUrl == null || ivrUrl.trim().isEmpty()) {
            LOG.error("No IVR endpoint specified");
            return false;
        }

        // True here means the request was started, not that the IVR answered.
        return invokeIvrSvc(message);
    }

    private boolean invokeIvrSvc(F9IntrxMessage message) {
        //Create the right url from the send message

        String createSessionUrl = null;

        // The session URL is resolved before the frozen check, so an unknown channel type returns
        // false even for a continuation that never uses the URL.
        try {
            createSessionUrl = IvrUtil.getChannelSessionUrl(message);
        } catch (SccUnknownTypeException ex) {
            LOG.error("{}: {}", IVR_CHANNEL_UNDEFINED, ex.toString(), ex);
            return false;
        }

        // For the frozen IVR, continue through the callback directly
        if (message.getIvaActionBody() != null) {
            LOG.debug("Continuation for Frozen IVR, iva action:[{}]", message.getIvaActionBody());
            callBack.handleAsyncCallback(message);
            return true;
        }

        return handleSessionRequest(message, createSessionUrl);
    }

    private boolean handleSessionRequest(F9IntrxMessage message, String createSessionUrl) {

        // Returns true as soon as the request is subscribed; failures of the HTTP call itself
        // arrive later through handleAsyncCallbackException, while exceptions raised while
        // building the request are logged and give false.
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON_UTF8); // Provide for charset

            IvrWorkItem ivrWI = createRequestIvrWI(message);
            String ivrWIString = ivrWI.toString();

            // The request body is masked in the log because it carries contact details such as
            // name and email.
            LOG.debug("IVR BEGIN - Invoking IVR Session for url[{}] input[******]", createSessionUrl);

            invokeAsync(message, createSessionUrl, ivrWIString, headers);

            return true;

        } catch (Exception ex) {
            LOG.error("Exception", ex);
        }

        return false;
    }

    private void invokeAsync(F9IntrxMessage message, String url, String requestBody, HttpHeaders headers) {

        F9WebClient wcs = SccAppContextUtil.getWebClientService();
        Mono<String> result = wcs.invokeWebClientPostSvc(url, String.class, requestBody, headers);

        // Subscribing is what starts the reactive POST; the value and error callbacks may run
        // after handle has returned, and they receive the same message instance.
        result.subscribe(
                (String value) -> callBack.handleAsyncCallback(message, value),
                error -> callBack.handleAsyncCallbackException(message, error));
    }


    private IvrWorkItem createRequestIvrWI(F9IntrxMessage message) {

        WorkItem inputWI =  message.getWorkItemRequest();

        IvrWorkItem ivrWI = new IvrWorkItem();

        ivrWI.setInteractionId(message.getInteractionId());

        // The work item request takes precedence, and the social item profile is used only when
        // there is no request. If neither exists, only the interaction id, person id, media type
        // and tenant id are set.
        if (inputWI != null) {
            ivrWI.setName(inputWI.getFromName());
            ivrWI.setEmail(inputWI.getFromEmail());
            ivrWI.setTo(inputWI.getTo());
            ivrWI.setSubject(inputWI.getSubject());
            ivrWI.setSource(inputWI.getSource());
            ivrWI.setTotalBodyCharsSize(inputWI.getTotalBodyCharsSize());
            ivrWI.setTotalBodyBytesSize(inputWI.getTotalBodyBytesSize());
            ivrWI.setPublishedTime(inputWI.getPublishedTime());
            ivrWI.setStartTime(inputWI.getStartTime());
            ivrWI.setContactId(inputWI.getContactId());
            ivrWI.setMainRecipient(inputWI.getMainRecipient());
            ivrWI.setCustomVariables(inputWI.getCustomVariables());
        } else {
            SocialItemProfile siProfile = message.getSocialItemProfile();
            if (siProfile != null) {
                // Profile times are scaled by 1000 as longs, so a start time of 1700 becomes
                // 1700000.
                ivrWI.setStartTime(siProfile.getStartTime()*1000L);
                ivrWI.setPublishedTime(siProfile.getPublishedTime()*1000L);
                ivrWI.setName(siProfile.getFrom());
                ivrWI.setEmail(siProfile.getEmail());
                // The single recipient is the profile name, and the source is the interaction type
                // upper-cased, so chat becomes CHAT.
                ivrWI.setTo(new String[] {siProfile.getProfileName()});
                if (siProfile.getInteractionType() != null) {
                    ivrWI.setSource(siProfile.getInteractionType().toUpperCase());
                }
                if(message.getExternalId()!= null) {
                    ivrWI.setExternalId(message.getExternalId());
                }
            }
        }


        // Fall back to the message's person id when no contact id was set
        if (StringUtils.isNullOrEmpty(ivrWI.getContactId()) && !StringUtils.isNullOrEmpty(message.getPersonId())) {
            ivrWI.setContactId(message.getPersonId());
        }

        // Media type and tenant id are set on every path.
        ivrWI.setMediaType(message.getMediaType());
        ivrWI.setTenantId(message.getTenantId());
        
        return ivrWI;
    }

    private boolean isProfileEnabled4EW(F9IntrxMessage message) {

        int mediaType = message.getMediaType();

        // A missing tenant record or a tenant id of zero or less disables IVR for the message.
        Five9TenantInfo f9TenantInfo = DataService.getInstance().getTenantInfoByDomainId(message.getDomainId());
        if (f9TenantInfo == null || f9TenantInfo.getTenantId() <= 0) {
            LOG.error("No tenantId found for domainId");
            return false;
        }

        boolean isMediaEnabled = true;

        // Each enabled check needs both the tenant-level flag and the social profile flag.
        // Salesforce chat uses the external routing flag instead of the chat flag, and media types
        // other than email, chat and case are always enabled.
        switch (com.syratec.text.common.MediaType.getMediaTypeFromInt(mediaType)) {
            case EMAIL:
                isMediaEnabled = f9TenantInfo.isEmailEnabled() && message.getSocialItemProfile().isEnableEW4Email();
                break;
            case CHAT:
                if (message.getSocialItemProfile().getSubmediaType() == SubMediaType.SALESFORCE_CHAT.getId()) {
                    isMediaEnabled = f9TenantInfo.isExternalRoutingEnabled()
                            && message.getSocialItemProfile().isEnableEW4Chat();
                } else {
                    isMediaEnabled = f9TenantInfo.isChatEnabled() && message.getSocialItemProfile().isEnableEW4Chat();
                }
                break;
            case CASE:
                isMediaEnabled = f9TenantInfo.isExternalRoutingEnabled() && message.getSocialItemProfile().isEnableEW4Case();
                break;
            default:
                isMediaEnabled = true;
                break;
        }

        return isMediaEnabled;
    }
}

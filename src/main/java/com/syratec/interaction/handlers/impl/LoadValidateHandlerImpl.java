/*
 * Fills an interaction message once from tenant and social item records, then decides whether it
 * still needs work. On the first pass the tenant is resolved from the domain id and the social
 * item is loaded. The item's fields are copied onto the message, the message type is adjusted from
 * the media type, and the message is marked validated so later passes skip the lookups. Every pass
 * then counts a campaign retry when the retry counter is 1. It returns false and marks the message
 * final if its workedById is anything but -3000.
 */
package com.syratec.interaction.handlers.impl;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.service.DataService;
import com.syratec.repo.model.SocialItemProfile;
import com.syratec.text.common.MediaType;
import com.syratec.text.common.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoadValidateHandlerImpl extends BaseHandler {
    private static final Logger logger = LoggerFactory.getLogger(LoadValidateHandlerImpl.class);

    @Override
    public boolean handle(F9IntrxMessage message) {
        return loadAndValidateMessage(message);
    }

    /**
     * Returns false when the tenant or social item is missing, or when the item is already
     * assigned, and true otherwise. The retry metric and the assignment check run on each call,
     * whether or not the message was already validated.
     */
    private boolean loadAndValidateMessage(F9IntrxMessage message) {
        // Validate and load Interactions message
        if (!message.isValidated()) {
            Five9TenantInfo f9TenantInfo = DataService.getInstance()
                    .getTenantInfoByDomainId(message.getDomainId());
            // A tenant id of 0 or less is handled the same as no tenant record.
            if (f9TenantInfo == null || f9TenantInfo.getTenantId() <= 0) {
                logger.error("No tenantId found for domainId");
                return false;
            }
            message.setTenantId(f9TenantInfo.getTenantId());
            message.setPartitionId(f9TenantInfo.getFive9partitionid());

            SocialItemProfile item = DataService.getInstance()
                    .getSocialItemProfileById(message);
            if (item == null) {
                logger.error("Interaction was not found in DB");
                return false;
            }
            message.setCampaignId(item.getFive9ProfileId());
            message.setInteractionSource(item.getInteractionType());

            message.setWorkedById(item.getWorkedById());
            message.setGroupId(item.getGroupId());

            // Media type and interaction source must be set before updateMessageType below,
            // because it reads both.
            message.setMediaType(item.getMediaType());
            message.setPersonId(item.getPersonId());

            message.setSocialItemProfile(item);

            // Update message type based on the media type:
            //
            updateMessageType(message);

            // An IVA-held interaction with an IVA action body goes back to workedById=-3000
            if ((message.getWorkedById() == -8000L)
                    && (message.getIvaActionBody() != null)) {
                message.setWorkedById(-3000L);
            }
            message.setValidated(true);
        }

        // emit 'retry' event
        //
        if (message.getCurrentRetry() == 1) {
            MetricMonitorRegistry.incCampaignRetries(
                    new MetricMonitorRegistry.CampaignKey(message.getCampaignId(), message.getDomainId(), message.getMediaType()));
        }

        if (hasBeenAssigned(message)) {
            // The social item is already assigned
            logger.debug("Already been processed; skipping message");
            message.setFinal(true);
            return false;
        }
        return true;
    }

    /**
     * CHAT becomes a chat client request unless the source is "SalesForce" in any letter case.
     * EMAIL becomes a cherry-picking offer. Any other media type keeps its current message type.
     */
    private void updateMessageType(F9IntrxMessage message) {
        switch (MediaType.getMediaTypeFromInt(message.getMediaType())) {
            case CHAT:
                if (!"SalesForce".equalsIgnoreCase(message.getInteractionSource())) {
                    message.setMessageType(MessageType.MSG_CHAT_CLIENT_REQUEST.getMsgId());
                }
                break;
            case EMAIL:
                message.setMessageType(MessageType.MSG_OFFER_CHERRY_PICKING_INTERACTION.getMsgId());
                break;
        }
    }

    /**
     * Any workedById other than -3000 counts as assigned, including -8000 when no IVA action body
     * reset it.
     */
    private boolean hasBeenAssigned(F9IntrxMessage message) {
        return message.getWorkedById() != -3000L;
    }
}

/*
 * Creates a new chat or case interaction from a text event. handle rejects a missing body, then
 * createInteraction switches on the body's media type to the chat or case builder. Both builders
 * resolve the tenant by domain id and load the campaign's profile. They build the item, its data
 * and an initial server message, then persist them in one DataService.createInteraction call. Only
 * the chat path also builds and saves a chat item.
 */
package com.syratec.interaction.handlers.impl.action;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.interaction.exception.SccUnknownTextEventException;
import com.syratec.interaction.handlers.IActionHandler;
import com.syratec.interaction.model.CaseMessage;
import com.syratec.interaction.model.ChatMessage;
import com.syratec.interaction.model.F9ActionMessage;
import com.syratec.interaction.service.DataService;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.repo.model.ChatItem;
import com.syratec.repo.model.ChatProfile;
import com.syratec.repo.model.SocialItem;
import com.syratec.repo.model.SocialItemData;
import com.syratec.text.api.InteractionBody;
import com.syratec.text.api.TextEvent;
import com.syratec.text.common.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public final class CreateInteractionHandlerSvc implements IActionHandler<TextEvent<InteractionBody>> {
	    
	private static final Logger LOGGER = LoggerFactory.getLogger(CreateInteractionHandlerSvc.class);
	
	@Override
    public boolean handle(F9ActionMessage<TextEvent<InteractionBody>> requestMessage) {
		LOGGER.debug("Handling assign request received for user[{}]", requestMessage.getUserId());
		
		TextEvent<InteractionBody> textEvent = requestMessage.getRequestBody();

		InteractionBody body = textEvent.getBody();
		
		// With no body, false is returned and nothing is created. createInteraction itself does
		// not check for a null body, so direct callers must supply one.
		if (body == null) {
			LOGGER.debug("Body is required for interaction creation");
			return false;
		}
		
		createInteraction(textEvent);
		
		return true;

	}
	
	@Override
	public F9ActionMessage<TextEvent<InteractionBody>> createActionMessage(long domainId, String userId, String interactionId, TextEvent<InteractionBody> requestBody) {
		CreateInteractionMessage message = new CreateInteractionMessage(domainId, userId, interactionId);
		message.setRequestBody(requestBody);
		return message;
	}
	
	public static class CreateInteractionMessage extends F9ActionMessage<TextEvent<InteractionBody>> {
		public CreateInteractionMessage(long domainId, String userId, String interactionId) {
			super(domainId, userId, interactionId);
		}
	}
	
	public void createInteraction(TextEvent<InteractionBody> textEvent)  {
		
		InteractionBody body = textEvent.getBody();

		int mediaType = body.getMediaType();

		// Only CHAT and CASE are handled. Any other media type throws
		// SccUnknownTextEventException, which handle does not catch.
		switch (MediaType.getMediaTypeFromInt(mediaType)) {

		case CHAT:
			createChatInteraction(textEvent);
			break;
		case CASE:
			createCaseInteraction(textEvent);
			break;
		default:
			throw new SccUnknownTextEventException("Media type unknown!", textEvent);
		}
		
	}
	
	private void createChatInteraction(TextEvent<InteractionBody> textEvent) {

		DataService dataSvc = DataService.getInstance();
		Five9TenantInfo tenantInfo = dataSvc.getTenantInfoByDomainId(textEvent.getDomainId());

		LOGGER.debug("Creating chat interaction for event type {}...", textEvent.getEventType());

		InteractionBody body = textEvent.getBody();

		// Case-insensitive comparison against the literal, so a source of any other spelling or
		// case gives true. The source must not be null, or compareToIgnoreCase throws.
		boolean internalChat = "Salesforce".compareToIgnoreCase(body.getSource()) != 0;

		SocialItem socialItem = InteractionUtil.newSocialItem(textEvent);
		SocialItemData socialItemData = InteractionUtil.newSocialItemData(textEvent);

		ChatProfile chatProfile = getAndCheckProfile(dataSvc, tenantInfo, textEvent);

		String defMsg = "";
		String defWaitMsg = "";
		// Without a profile the item gets profile id -1. A profile whose id is 0 is still used,
		// and its 0 is stored.
		long profileId = chatProfile != null ? chatProfile.getProfileId() : -1L;

		// For the literal source both texts stay empty. Otherwise the default text is used, plus
		// the profile's wait message when a profile exists.
		if (internalChat) {
			defMsg = ChatMessage.DEFAULT_MESSAGE;
			if (chatProfile != null) {
				defWaitMsg = chatProfile.getWaitMessage();
			}
		}

		ChatMessage waitMessage = new ChatMessage(textEvent.getInteractionId(), InteractionUtil.newGUID(), defMsg,
				ChatMessage.TYPE_TEXT, defWaitMsg, ChatMessage.FROM_SERVER);

		// The initial server message, serialized to JSON, becomes the item data's full data.
		socialItemData.setFullData(waitMessage.toJSON());

		ChatItem chatItem = InteractionUtil.newChatItem(textEvent);

		socialItem.setTenantId(tenantInfo.getTenantId());
		socialItem.setProfileId(profileId);
		socialItemData.setTenantId(tenantInfo.getTenantId());
		// The data's creation time is copied from the item's start time, so both hold the same
		// instant.
		socialItemData.setCreationTime(socialItem.getStartTime());
		chatItem.setTenantId(tenantInfo.getTenantId());

		dataSvc.createInteraction(tenantInfo.getTenantId(), socialItem, socialItemData, chatItem);
	}
	
	private void createCaseInteraction(TextEvent<InteractionBody> textEvent) {

		DataService dataSvc = DataService.getInstance();
		Five9TenantInfo tenantInfo = dataSvc.getTenantInfoByDomainId(textEvent.getDomainId());

		LOGGER.debug("Creating case interaction for event type {}...", textEvent.getEventType());

		InteractionBody body = textEvent.getBody();

		SocialItem socialItem = InteractionUtil.newSocialItem(textEvent);
		SocialItemData socialItemData = InteractionUtil.newSocialItemData(textEvent);

		ChatProfile chatProfile = getAndCheckProfile(dataSvc, tenantInfo, textEvent);

		String defMsg = "";
		String defWaitMsg = "";
		long profileId = chatProfile != null ? chatProfile.getProfileId() : -1L;

		// Same source rule as the chat path, written inline.
		if ("Salesforce".compareToIgnoreCase(body.getSource()) != 0) {
			// only set the default messages for non-Salesforce cases...
			defMsg = ChatMessage.DEFAULT_MESSAGE;
			if (chatProfile != null) {
				defWaitMsg = chatProfile.getWaitMessage();
			}
		}

		CaseMessage waitMessage = new CaseMessage(textEvent.getInteractionId(), InteractionUtil.newGUID(), defMsg,
				ChatMessage.TYPE_TEXT, defWaitMsg, ChatMessage.FROM_SERVER);

		socialItemData.setFullData(waitMessage.toJSON());

		socialItem.setTenantId(tenantInfo.getTenantId());
		socialItem.setProfileId(profileId);
		socialItemData.setTenantId(tenantInfo.getTenantId());
		socialItemData.setCreationTime(socialItem.getStartTime());

		// Cases have no chat item, so null is passed where the chat path passes its ChatItem.
		dataSvc.createInteraction(tenantInfo.getTenantId(), socialItem, socialItemData, null);
	}
	
	/**
	 * Never throws or substitutes a profile: a missing profile, or one with id 0, only logs a
	 * warning, and the value (possibly null) is returned for the caller to handle.
	 */
	private ChatProfile getAndCheckProfile(DataService dataSvc, Five9TenantInfo tenantInfo, TextEvent<InteractionBody> textEvent) {
		ChatProfile chatProfile = null;

		InteractionBody body = textEvent.getBody();

		// load the profile of the campaign from the database
		chatProfile = dataSvc.getChatProfile(tenantInfo.getTenantId(), body.getCampaignName());

		// check it first
		if (chatProfile == null || chatProfile.getProfileId() == 0L) {
			LOGGER.warn("No active profile found for creating this new interaction for event type {}...", textEvent.getEventType());
		}

		return chatProfile;
	}
}

/*
 * Forwards an offer request, including its body, as a text event through the injected
 * KafkaDispatcher, with no existence check before sending. createActionMessage wraps the body in
 * an OfferMessage.
 */
package com.syratec.interaction.handlers.impl.action;

import com.syratec.interaction.handlers.IActionHandler;
import com.syratec.interaction.handlers.impl.action.dispatcher.KafkaDispatcher;
import com.syratec.interaction.model.F9ActionMessage;
import com.syratec.text.api.OfferBody;
import com.syratec.text.api.TextEvent;
import com.syratec.text.common.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public final class OfferHandlerSvc implements IActionHandler<OfferBody> {

	private static final Logger logger = LoggerFactory.getLogger(OfferHandlerSvc.class);
	
	@Autowired
	KafkaDispatcher kafkaDisp;
	
	@Override
	public boolean handle(F9ActionMessage<OfferBody> requestMessage) {
		logger.debug("Handling offer request");

		// Never changes, so handle always reports success once the event is queued.
		boolean bRet = true;
		
		TextEvent<OfferBody> event = new TextEvent<>();
        event.setDomainId(requestMessage.getDomainId());
        event.setInteractionId(requestMessage.getInteractionId());
        event.setUserId(requestMessage.getUserId());
        event.setCorrelationId(requestMessage.getCorrelationId());
        event.setEventType(MessageType.IS_SFGW_OFFER_INTERACTION);
        // Unlike the assign and timeout events, this event carries the request body.
        event.setBody(requestMessage.getRequestBody());

        kafkaDisp.sendMessageToQueue(event);
		
		return bRet;
	}

	@Override
	public F9ActionMessage<OfferBody> createActionMessage(long domainId, String agentId, String interactionId, OfferBody requestBody) {
		OfferMessage message = new OfferMessage(domainId, agentId, interactionId);
		message.setRequestBody(requestBody);
		return message;
	}
	
	public static class OfferMessage extends F9ActionMessage<OfferBody> {
		public OfferMessage(long domainId, String agentId, String interactionId) {
			// Passes -1L as the leading argument of the four-argument parent constructor, as the
			// timeout and status-check messages do.
			super(-1L, domainId, agentId, interactionId);
		}
	}
}

/*
 * Turns a timeout request into a withdraw-interaction text event and queues it through the
 * injected KafkaDispatcher. handle always returns true. createActionMessage wraps the body in a
 * TimeoutMessage.
 */
package com.syratec.interaction.handlers.impl.action;

import com.syratec.interaction.handlers.IActionHandler;
import com.syratec.interaction.handlers.impl.action.dispatcher.KafkaDispatcher;
import com.syratec.interaction.model.F9ActionMessage;
import com.syratec.text.api.TextEvent;
import com.syratec.text.api.TimeoutBody;
import com.syratec.text.common.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public final class TimeoutHandlerSvc implements IActionHandler<TimeoutBody> {
    
	private static final Logger LOGGER = LoggerFactory.getLogger(TimeoutHandlerSvc.class);
	
	@Autowired
	KafkaDispatcher kafkaDisp;
	
	@Override
    public boolean handle(F9ActionMessage<TimeoutBody> requestMessage) {
		LOGGER.debug("Handling timeout request received");
		
		boolean bRet = true;
		
		// The event carries ids, correlation id and type only; the timeout body is not attached.
		TextEvent<TimeoutBody> event = new TextEvent<>();
        event.setDomainId(requestMessage.getDomainId());
        event.setInteractionId(requestMessage.getInteractionId());
        event.setUserId(requestMessage.getUserId());
        event.setCorrelationId(requestMessage.getCorrelationId());
        // A timeout is sent as IS_SFGW_WITHDRAW_INTERACTION; there is no separate timeout event
        // type here.
        event.setEventType(MessageType.IS_SFGW_WITHDRAW_INTERACTION);

        kafkaDisp.sendMessageToQueue(event);
		
		return bRet;
	}
	
	@Override
	public F9ActionMessage<TimeoutBody> createActionMessage(long domainId, String agentId, String interactionId, TimeoutBody requestBody) {
		TimeoutMessage message = new TimeoutMessage(domainId, agentId, interactionId);
		message.setRequestBody(requestBody);
		return message;
	}
	
	public static class TimeoutMessage extends F9ActionMessage<TimeoutBody> {
		public TimeoutMessage(long domainId, String agentId, String interactionId) {
			// Passes -1L first, the same leading argument used by the offer and status-check
			// messages.
			super(-1L, domainId, agentId, interactionId);
		}
	}
}

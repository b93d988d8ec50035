/*
 * Forwards a status-check request through the injected KafkaDispatcher as one text event that
 * carries the whole request body. createActionMessage wraps the body in a StatusCheckMessage that
 * has no interaction id of its own.
 */
package com.syratec.interaction.handlers.impl.action;

import com.syratec.interaction.handlers.IActionHandler;
import com.syratec.interaction.handlers.impl.action.dispatcher.KafkaDispatcher;
import com.syratec.interaction.model.F9ActionMessage;
import com.syratec.kafka.SerializerUtil;
import com.syratec.text.api.StatusCheckBody;
import com.syratec.text.api.TextEvent;
import com.syratec.text.common.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public final class StatusCheckHandlerSvc implements IActionHandler<StatusCheckBody> {

	private static final Logger logger = LoggerFactory.getLogger(StatusCheckHandlerSvc.class);
	
	@Autowired
	KafkaDispatcher kafkaDisp;
	
	@Override
	public boolean handle(F9ActionMessage<StatusCheckBody> requestMessage) {
		// The body is serialized on every call, even when debug logging is off, because the
		// argument is evaluated before logging is checked.
		logger.debug("Handling status check request received for statusCheckBody[{}]", SerializerUtil.serialize(requestMessage.getRequestBody()));

		boolean bRet = true;

		// An empty status list returns true and sends nothing.
		if (requestMessage.getRequestBody().getInteractionStatusList().isEmpty())
			return bRet;
		
		TextEvent<StatusCheckBody> event = new TextEvent<>();
        event.setDomainId(requestMessage.getDomainId());
        event.setUserId(requestMessage.getUserId());
        event.setCorrelationId(requestMessage.getCorrelationId());
        event.setEventType(MessageType.IS_SFGW_STATUS_CHECK_REQUEST);

        // The event's interaction id comes from the first list entry only, while the body sent
        // with it still holds every entry.
        event.setInteractionId(requestMessage.getRequestBody().getInteractionStatusList().get(0).getInteractionId());
        event.setBody(requestMessage.getRequestBody());

        kafkaDisp.sendMessageToQueue(event);
		
		return bRet;
	}

	@Override
	public F9ActionMessage<StatusCheckBody> createActionMessage(long domainId, String agentId, String interactionId, StatusCheckBody requestBody) {
		// The interactionId parameter is ignored; the message's interaction id is set to an empty
		// string.
		StatusCheckMessage message = new StatusCheckMessage(domainId, agentId);
		message.setRequestBody(requestBody);
		return message;
	}
	
	public static class StatusCheckMessage extends F9ActionMessage<StatusCheckBody> {
		public StatusCheckMessage(long domainId, String agentId) {
			super(-1L, domainId, agentId, "");
		}
	}
}

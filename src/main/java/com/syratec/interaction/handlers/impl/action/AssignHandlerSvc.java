/*
 * Validates an assign request and forwards it as a text event through the injected
 * KafkaDispatcher. handle resolves the tenant from the domain id and checks that the interaction
 * exists before sending anything. createActionMessage wraps the incoming body in an AssignMessage
 * for later handling.
 */
package com.syratec.interaction.handlers.impl.action;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.interaction.handlers.IActionHandler;
import com.syratec.interaction.handlers.impl.action.dispatcher.KafkaDispatcher;
import com.syratec.interaction.model.F9ActionMessage;
import com.syratec.interaction.service.DataService;
import com.syratec.text.api.AssignBody;
import com.syratec.text.api.TextEvent;
import com.syratec.text.common.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public final class AssignHandlerSvc implements IActionHandler<AssignBody> {
    
	private static final Logger LOGGER = LoggerFactory.getLogger(AssignHandlerSvc.class);
	
	@Autowired
	KafkaDispatcher kafkaDisp;

	@Override
    public boolean handle(F9ActionMessage<AssignBody> requestMessage) {
		LOGGER.debug("Handling assign request received for user[{}]", requestMessage.getUserId());
		
		DataService dataSvc = DataService.getInstance();
		Five9TenantInfo f9TenantInfo = dataSvc.getTenantInfoByDomainId(requestMessage.getDomainId());
		
		// A missing interaction returns false and nothing is queued.
		if (!dataSvc.interactionExisted(f9TenantInfo.getTenantId(), requestMessage.getInteractionId()))
				return false;
		
		// The event carries ids, correlation id and type only; the request body is not copied onto
		// it.
		TextEvent<AssignBody> event = new TextEvent<>();
        event.setDomainId(requestMessage.getDomainId());
        event.setInteractionId(requestMessage.getInteractionId());
        event.setUserId(requestMessage.getUserId());
        event.setCorrelationId(requestMessage.getCorrelationId());
        event.setEventType(MessageType.IS_SFGW_ASSIGN_INTERACTION);

        kafkaDisp.sendMessageToQueue(event);

        return true;

	}
	
	@Override
	public F9ActionMessage<AssignBody> createActionMessage(long domainId, String userId, String interactionId, AssignBody requestBody) {
		AssignMessage message = new AssignMessage(domainId, userId, interactionId);
		message.setRequestBody(requestBody);
		return message;
	}
	
	public static class AssignMessage extends F9ActionMessage<AssignBody> {
		public AssignMessage(long domainId, String userId, String interactionId) {
			// Uses the three-argument parent constructor, unlike the other action messages, which
			// pass -1L first.
			super(domainId, userId, interactionId);
		}
	}
}

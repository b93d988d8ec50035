/*
 * Sends interactions to the agent console over RabbitMQ, keyed by tenant id. The message type
 * chooses between forwarding the raw text event, sending an interaction message built by
 * InteractionUtil, or building a terminate message here from the IVR disposition. An unsupported
 * type throws SccRuntimeException and any send failure is wrapped in ACDispatchException, so
 * through BaseHandler.process this handler reports failure by throwing rather than by returning
 * false.
 */
package com.syratec.interaction.handlers.impl;

import com.syratec.foundation.rmq.RabbitMqService;
import com.syratec.foundation.serializer.SerializerUtil;
import com.syratec.interaction.exception.ACDispatchException;
import com.syratec.interaction.exception.SccRuntimeException;
import com.syratec.interaction.handlers.IActionRmqDispatcher;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.agentconsole.ACInteractionMessage;
import com.syratec.interaction.model.agentconsole.ACTerminateMessage;
import com.syratec.interaction.model.ivr.IvrDisposition;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.text.common.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DispatchHandlerImpl
 *
 */
public final class DispatchHandlerImpl extends BaseHandler
        implements IActionRmqDispatcher<F9IntrxMessage> {

    private static final Logger logger = LoggerFactory.getLogger(DispatchHandlerImpl.class);

    @Override
    public boolean handle(F9IntrxMessage message) {
        return sendMessageToQueue(message);
    }

    @Override
    public boolean sendMessageToQueue(F9IntrxMessage message) {

        // Only four message types are accepted; cherry-picking offers and chat client requests
        // share the plain interaction path.
        switch (MessageType.fromMsgId(message.getMessageType())) {
            case IS_AC_TERMINATE_BY_IVR:
                //special case from IVR.
                // Without a disposition the interaction is sent on; otherwise it is terminated
                IvrDisposition disp = message.getDisposition();
                
                if (disp == null) {
                    sendIntrxMsg(message);
                } else {
                    // This branch is reached only with a non-null disposition, which
                    // sendIntrxTerminateMsg relies on when it reads the disposition id and unified
                    // flag.
                    sendIntrxTerminateMsg(message);
                }
                break;
            case SFGW_IS_AC_NEW_INTERACTION:
                sendEventMsg(message);
                break;
            case MSG_OFFER_CHERRY_PICKING_INTERACTION:
            case MSG_CHAT_CLIENT_REQUEST:
                sendIntrxMsg(message);
                break;
            default:
                throw new SccRuntimeException("Unknown message/event type", message);
        }
        
        return true;
    }
    
    
    private void sendEventMsg(F9IntrxMessage message) {

        // The event is serialized for this debug line even when debug logging is off, because Java
        // evaluates the argument before the call.
        logger.debug("Dispatching TextEvent to AgentConsole:  message[{}]",
                SerializerUtil.serialize(message.getTextEvent()));
        
        try {
            // Only the text event is sent, not the wrapping message.
            RabbitMqService.sendMessage(message.getTenantId(), message.getTextEvent());
        } catch (Exception ex) {
            throw new ACDispatchException("Exception in AC dispatch", ex);
        }

    }

    private void sendIntrxMsg(F9IntrxMessage message) {
        
        ACInteractionMessage msg = InteractionUtil.createACInputRequest(message);

        logger.debug("Dispatching interaction to AgentConsole:  interactionId[{}]",
                msg.getInteractionId());

        try {
            RabbitMqService.sendMessage(message.getTenantId(), msg);
        } catch (Exception ex) {
            // The failure text names the message through InteractionUtil.getMsgId4Log, and the
            // original exception is kept as the cause.
            String failMsg = String.format("Exception in AC dispatch for %s", InteractionUtil.getMsgId4Log(message));
            throw new ACDispatchException(failMsg, ex);
        }
    }

    private void sendIntrxTerminateMsg(F9IntrxMessage message) {
        
        ACTerminateMessage msg = new ACTerminateMessage();

        // Correlation id and tenant id are copied into the header; the sender email is added only
        // when a work item request exists.
        msg.getHeader().setCorrelationId(message.getCorrelationId());
        msg.getHeader().setTenantId(message.getTenantId());

        if (message.getWorkItemRequest() != null) {
            msg.getHeader().setEmail(message.getWorkItemRequest().getFromEmail());
        }


        msg.getBody().setInteractionId(message.getInteractionId());
        // The campaign id is sent as the profile id.
        msg.getBody().setProfileId(message.getCampaignId());

        msg.getBody().setDispositionId(message.getDisposition().getId());
        msg.getBody().setIsUnifiedDisposition(message.getDisposition().isUnifiedDisposition());
        // The chat bot flag is true when an IVA action body is present, the same field
        // CallIvrHandlerImpl uses to detect a frozen IVR continuation.
        msg.getBody().setChatBot(message.getIvaActionBody() != null);

        logger.debug("Dispatching interaction to terminate to AgentConsole:  message[{}]",
                SerializerUtil.serialize(msg));
        
        try {
            RabbitMqService.sendMessage(message.getTenantId(), msg);
        } catch (Exception ex) {
            String failMsg = String.format("Exception in AC dispatch - terminate for %s", InteractionUtil.getMsgId4Log(message));
            throw new ACDispatchException(failMsg, ex);
        }
    }
}

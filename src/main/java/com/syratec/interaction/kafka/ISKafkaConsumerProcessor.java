/*
 * Handles TextEvents consumed from Kafka as the last step of the IS-consumer route. process pulls
 * the message body as a TextEvent, and doProcess switches on its MessageType. A new interaction
 * starts a Micrometer timer sample and goes to the injected IProcessor. Accept, reject, dispose,
 * end, transfer and status-check responses are relayed over RabbitMQ to the tenant, but only for
 * interactions that DataService knows. doProcess catches and logs every exception, so handling
 * errors do not reach the route.
 */
package com.syratec.interaction.kafka;

import com.syratec.db.model.Five9TenantInfo;
import com.syratec.foundation.logging.LoggingContext;
import com.syratec.foundation.rmq.RabbitMqService;
import com.syratec.foundation.serializer.SerializerUtil;
import com.syratec.interaction.exception.SccUnknownTextEventException;
import com.syratec.interaction.metrics.MetricMonitorRegistry;
import com.syratec.interaction.model.ProfileTimer;
import com.syratec.interaction.processor.IProcessor;
import com.syratec.interaction.service.DataService;
import com.syratec.interaction.util.InteractionUtil;
import com.syratec.text.api.InteractionBody;
import com.syratec.text.api.TextEvent;
import com.syratec.text.common.MessageType;

import io.micrometer.core.instrument.Timer;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ISKafkaConsumerProcessor implements Processor {

  private static final Logger logger = LoggerFactory.getLogger(ISKafkaConsumerProcessor.class);
  private static final String END_SUCCESS = "ends successfully";
  private static final String END_FAILED = "failed";

  @Autowired
  IProcessor processor;

  public ISKafkaConsumerProcessor() {
  }
  
  @Override
  public final void process(Exchange exchange) throws Exception {

    // An exchange without an in message is ignored; a null body reaches doProcess, which returns
    // early.
    if (exchange.getIn() != null) {
      TextEvent event = exchange.getIn().getBody(TextEvent.class);
      doProcess(event);
    }

  }
  
  /**
   * Handles a TextEvent by its eventType: SFGW_IS_AC_NEW_INTERACTION is passed to the processor;
   * SFGW_IS_AC_ACCEPT_INTERACTION, SFGW_IS_AC_REJECT_INTERACTION, SFGW_IS_AC_DISPOSE_INTERACTION,
   * SFGW_IS_AC_END_INTERACTION, SFGW_IS_AC_TRANSFER_TO_AGENT, SFGW_IS_AC_TRANSFER_TO_CAMPAIGN and
   * SFGW_IS_AC_STATUS_CHECK_RESPONSE are forwarded to the agent console; any other type is logged as a failure.
   */
  public void doProcess(TextEvent<?> textEvent) {

    if (textEvent == null) {
      logger.debug("TextEvent cannot be null");
      return;
    }

    logger.debug("Handling Kafka event begins for {}", InteractionUtil.getKafkaActionMsgId4Log(textEvent));
    boolean bSuccess = true;
    // The timer starts before the try, so the elapsed time recorded below also covers failed
    // events.
    ProfileTimer profileTimer = new ProfileTimer();    
    try {
      
      int eventId = textEvent.getEventType();
      // If fromMsgId returns null for an unmapped id, the enum switch throws NullPointerException,
      // which the catch below treats like any other failure.
      switch (MessageType.fromMsgId(eventId)) {        
        case SFGW_IS_AC_NEW_INTERACTION:
          handleNewInteractionEvent((TextEvent<InteractionBody>)textEvent);
          break;

        case SFGW_IS_AC_ACCEPT_INTERACTION:
        case SFGW_IS_AC_REJECT_INTERACTION:
        case SFGW_IS_AC_DISPOSE_INTERACTION:
        case SFGW_IS_AC_END_INTERACTION:
        case SFGW_IS_AC_TRANSFER_TO_AGENT:
        case SFGW_IS_AC_TRANSFER_TO_CAMPAIGN:
        case SFGW_IS_AC_STATUS_CHECK_RESPONSE:
          handleTextEvent(textEvent);
          break;
                  
        default:
          // Throwing here sends unknown types through the same catch as handling errors, so they
          // are logged with the message id and marked failed.
          throw new SccUnknownTextEventException("TextEvent eventType unknown", textEvent);
      }
    }
    catch (Exception ex) {
      logger.error("Failed in handling TextEvent for {}", InteractionUtil.getKafkaActionMsgId4Log(textEvent), ex);
      bSuccess = false;
    }

    // This is set on both outcomes, before the closing log line.
    LoggingContext.setLogContext(LoggingContext.Field.ELAPSED_TIME, profileTimer.getElapsedTime());
    logger.debug("Handling Kafka event {} for {}", bSuccess ? END_SUCCESS : END_FAILED, InteractionUtil.getKafkaActionMsgId4Log(textEvent));    
  }

  /**
   * Looks up the tenant by the event's domain id and relays the event to that tenant over
   * RabbitMQ. Events for interactions not stored for the tenant are dropped with only a debug log.
   * A null tenant lookup throws NullPointerException here, which doProcess catches.
   */
  public void handleTextEvent(TextEvent textEvent) {

    logger.debug("Handling interaction event for {}", InteractionUtil.getKafkaActionMsgId4Log(textEvent));

    DataService dataSvc = DataService.getInstance();
    Five9TenantInfo f9TenantInfo = dataSvc.getTenantInfoByDomainId(textEvent.getDomainId());
    if (!dataSvc.interactionExisted(f9TenantInfo.getTenantId(), textEvent.getInteractionId())) {
      logger.debug("Interaction not found for {}", InteractionUtil.getKafkaActionMsgId4Log(textEvent));
      return;
    }

    logger.debug("Sending event to AgentConsole for item[{}] message[{}]",
        InteractionUtil.getKafkaActionMsgId4Log(textEvent), SerializerUtil.serialize(textEvent));
    RabbitMqService.sendMessage(f9TenantInfo.getTenantId(), textEvent);
  }

  public void handleNewInteractionEvent(TextEvent<InteractionBody> textEvent) {
    // The started sample is stored under the interaction id before processFromKafka runs, so its
    // start precedes all processing.
    MetricMonitorRegistry.setSample(textEvent.getInteractionId(), Timer.start(MetricMonitorRegistry.getMeterRegistry()));
    processor.processFromKafka(textEvent);
  }

}

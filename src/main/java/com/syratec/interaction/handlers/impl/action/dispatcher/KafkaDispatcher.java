/*
 * Publishes TextEvents toward Kafka by sending them, with key and event-type headers, to the Camel
 * endpoint direct:OUT_EP. KafkaProducerEndPointBuilder consumes that endpoint, logs the body, runs
 * KafkaProducerProcessor and forwards the message to the configured Kafka producer endpoint. Both
 * send overloads run on the caller's thread, because a direct endpoint invokes its route
 * synchronously.
 */
package com.syratec.interaction.handlers.impl.action.dispatcher;

import com.syratec.foundation.serializer.SerializerUtil;
import com.syratec.interaction.handlers.IActionKafkaDispatcher;
import com.syratec.text.api.TextEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.ProducerTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class KafkaDispatcher implements IActionKafkaDispatcher<TextEvent> {
  
  public static final String KAFKA_OUT_EP = "direct:OUT_EP";
  public static final String KAFKA_IN_EP = "direct:IN_EP";
  
  public static final String LOG_PREFIX = "log:";  
  public static final String LOG_CAMEL_LEVEL = "INFO";
  public static final String LOG_FROM_KAFKA_EP = "log:FROM_KAFKA?level=INFO&showBody=true";
  public static final String LOG_TO_KAFKA_EP = "log:TO_KAFKA?level=INFO&showBody=true";
  
  @Autowired
  ProducerTemplate pt;
  
  private static final Logger logger = LoggerFactory.getLogger(KafkaDispatcher.class);

  @Override
  public boolean sendMessageToQueue(TextEvent event) {
    logger.debug("Sending to Kafka for eventType[{}] message[{}]", event.getEventType(), SerializerUtil.serialize(event));
    send(event);
    // Returns true whenever send comes back; a failure in the route surfaces as an exception from
    // the template, not as false.
    return true;
  }
  
  public void send(String url, TextEvent<?> body) {
    logger.debug("Sending out to kafka in non-Async mode for {}", body);
    Map<String, Object> headers = new HashMap<>();
    // kafka.KEY is the header Camel's Kafka component reads as the record key, so all events of
    // one interaction share a key.
    headers.put("kafka.KEY", body.getInteractionId());
    headers.put("eventType", body.getEventType());

    pt.sendBodyAndHeaders(url, body, headers);
  }
  
  public void send(TextEvent<?> body) {
    send(KAFKA_OUT_EP, body);
  }

}

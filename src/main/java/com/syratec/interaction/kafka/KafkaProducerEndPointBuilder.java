/*
 * Builds the route behind KafkaDispatcher: messages sent to direct:OUT_EP are logged under
 * TO_KAFKA, passed through KafkaProducerProcessor for TextEvent, and delivered to a Kafka producer
 * endpoint built from the kafka app settings.
 */
package com.syratec.interaction.kafka;

import com.syratec.foundation.SccAppConfig;
import com.syratec.foundation.SccAppConfigService;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.interaction.handlers.impl.action.dispatcher.KafkaDispatcher;
import com.syratec.kafka.KafkaConfig;
import com.syratec.kafka.KafkaProducerProcessor;
import com.syratec.kafka.KafkaUtils;
import com.syratec.text.api.TextEvent;

import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class KafkaProducerEndPointBuilder extends RouteBuilder {

  private static final Logger logger = LoggerFactory.getLogger(KafkaProducerEndPointBuilder.class);

  @Override
  public void configure() throws Exception {
    createProducerEP();
  }

  protected void createProducerEP() {
    SccAppConfigService appConfigSvc = SccAppContextUtil.getAppConfigService();
    SccAppConfig appCfg = appConfigSvc.getAppSettings().getHMObject("kafka");
    // Without kafka settings, or when the derived endpoint below is blank, no route consumes
    // direct:OUT_EP, so KafkaDispatcher sends have nowhere to go.
    if (appCfg == null) return;    
    KafkaConfig kafkaConfig = new KafkaConfig();
    kafkaConfig.setBootstrapServers(appCfg.getString("bootstrap_servers"));
    // Only the servers and producer_topics are set; thread count and group id concern consumers
    // alone.
    kafkaConfig.setTopics(appCfg.getString("producer_topics"));
    
    String producerEP = KafkaUtils.getProducerEP(kafkaConfig);
    if (producerEP == null || producerEP.trim().length() == 0) {
      return;
    }

    // configure producer endpoint
    from(KafkaDispatcher.KAFKA_OUT_EP).routeId("IS-producer")
        .to(KafkaDispatcher.LOG_TO_KAFKA_EP)
        .process(new KafkaProducerProcessor(TextEvent.class))
        .to(producerEP);
    logger.debug("Preparing producer endpoint... {}", producerEP);
  }
 

}

/*
 * Builds, at Camel configure time, the route that consumes TextEvents from Kafka. It reads the
 * kafka app settings, derives a consumer endpoint URI via KafkaUtils, and wires it to a FROM_KAFKA
 * log, then KafkaConsumerProcessor for TextEvent, then ISKafkaConsumerProcessor. When the kafka
 * settings are absent or the derived URI is blank, no consumer route is added.
 */
package com.syratec.interaction.kafka;

import com.syratec.foundation.SccAppConfig;
import com.syratec.foundation.SccAppConfigService;
import com.syratec.foundation.SccAppContextUtil;
import com.syratec.interaction.handlers.impl.action.dispatcher.KafkaDispatcher;
import com.syratec.kafka.KafkaConfig;
import com.syratec.kafka.KafkaConsumerProcessor;
import com.syratec.kafka.KafkaUtils;
import com.syratec.text.api.TextEvent;

import org.apache.camel.builder.RouteBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class KafkaConsumerEndPointBuilder extends RouteBuilder {

  private static final Logger logger = LoggerFactory.getLogger(KafkaConsumerEndPointBuilder.class);

  @Autowired
  ISKafkaConsumerProcessor customProcessor;
  
  @Override
  public void configure() throws Exception {
    createConsumerEP();
  }
  
  protected void createConsumerEP() {
    SccAppConfigService appConfigSvc = SccAppContextUtil.getAppConfigService();
    SccAppConfig appCfg = appConfigSvc.getAppSettings().getHMObject("kafka");
    if (appCfg == null) return;   
    KafkaConfig kafkaConfig = new KafkaConfig();
    kafkaConfig.setBootstrapServers(appCfg.getString("bootstrap_servers"));
    // consumer_threads defaults to 0 when the setting is absent.
    kafkaConfig.setConsumerThreads(appCfg.getInt("consumer_threads", 0));
    kafkaConfig.setTopics(appCfg.getString("consumer_topics"));
    // The fixed group id puts every instance into one Kafka consumer group, so the topics'
    // partitions are split among instances rather than each instance receiving every message.
    kafkaConfig.setGroupId("IS_LISTENER");
    
    String consumerEP = KafkaUtils.getConsumerEP(kafkaConfig);
    if (consumerEP == null || consumerEP.trim().length() == 0) {
      return;
    }
    
    // configure consumer endpoint and wires to ISKafkaConsumerProcessor for handling processing messages retrieved from
    // Kafka
    from(consumerEP).routeId("IS-consumer").to(KafkaDispatcher.LOG_FROM_KAFKA_EP)
        .process(new KafkaConsumerProcessor(TextEvent.class))
        .process(customProcessor);
    logger.debug("Preparing consumer endpoint... {}", consumerEP);

  }
  

}

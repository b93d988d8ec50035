package com.syratec.kafka;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the outside Kafka library's consumer step (not served by any registry): it turns the
 * JSON text of a record into the given class. Text that does not read as that class is logged and
 * leaves a null body.
 */
public class KafkaConsumerProcessor implements Processor {
    private static final Logger LOGGER = LoggerFactory.getLogger(KafkaConsumerProcessor.class);
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    private final Class<?> type;

    public KafkaConsumerProcessor(Class<?> type) {
        this.type = type;
    }

    @Override
    public void process(Exchange exchange) {
        String text = exchange.getIn().getBody(String.class);
        Object value = null;
        try {
            value = MAPPER.readValue(text, type);
        } catch (Exception e) {
            LOGGER.error("Record is not a {}: {}", type.getSimpleName(), text, e);
        }
        exchange.getIn().setBody(value);
    }
}

package com.syratec.kafka;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

/**
 * Stand-in for the outside Kafka library's producer step (not served by any registry): it turns the
 * exchange's body, of the given class, into JSON text.
 */
public class KafkaProducerProcessor implements Processor {
    private final Class<?> type;

    public KafkaProducerProcessor(Class<?> type) {
        this.type = type;
    }

    @Override
    public void process(Exchange exchange) {
        exchange.getIn().setBody(SerializerUtil.serialize(exchange.getIn().getBody(type)));
    }
}

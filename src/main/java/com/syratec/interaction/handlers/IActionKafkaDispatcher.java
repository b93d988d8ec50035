package com.syratec.interaction.handlers;

/**
 * The IActionKafkaDispatcher interface is to provide API at which Scc can post listener's messages to the MessageQ.
 */
public interface IActionKafkaDispatcher<T> {

    /**
     * Post the message to the Kafka bus.
     */
    boolean sendMessageToQueue(T message);
}

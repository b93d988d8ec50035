package com.syratec.interaction.handlers;

/**
 * The IActionRmqDispatcher interface is to provide API at which Scc can post listener's messages to the MessageQ.
 */
public interface IActionRmqDispatcher<T> {

    /**
     * Post the message to the Rabbit bus.
     */
    boolean sendMessageToQueue(T message );
}

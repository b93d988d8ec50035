package com.syratec.interaction.handlers;

/**
 * The IHandler interface is an abstraction of handler classes,
 * and provide APIs to call handler from Interaction message
 */
public interface IHandler<T> {

    /**
     *  Process an event message.
     * @return true if handler being executed successfully, false otherwise.
     */
    boolean process(T eventMsg);

}

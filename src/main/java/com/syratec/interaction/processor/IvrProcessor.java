package com.syratec.interaction.processor;

import com.syratec.interaction.model.F9IntrxMessage;

/**
 * IVR response processor
 *
 */
public interface IvrProcessor {

    /**
     * Process IVR response
     *
     * @param msg received interaction message
     */
    void process(F9IntrxMessage msg);
}

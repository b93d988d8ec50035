/*
 * Contract for components that report connection status and handle interaction messages, given
 * either as an F9IntrxMessage or as a TextEvent carrying an InteractionBody.
 */
package com.syratec.interaction.processor;

import com.syratec.interaction.model.ConnectionInfo;
import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.text.api.InteractionBody;
import com.syratec.text.api.TextEvent;

public interface IProcessor {

    ConnectionInfo verifyConnection();

    void process(F9IntrxMessage msg);

	void processFromKafka(TextEvent<InteractionBody> textEvent);
}

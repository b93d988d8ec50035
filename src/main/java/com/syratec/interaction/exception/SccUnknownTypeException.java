/*
 * Signals an interaction message whose media type has no usable channel.
 * ChannelType.channelByMediaType throws it with that message attached.
 */
package com.syratec.interaction.exception;

import com.syratec.interaction.model.F9IntrxMessage;

public class SccUnknownTypeException extends SccRuntimeException {

  private static final long serialVersionUID = 1L;

  public SccUnknownTypeException(String messageTitle, F9IntrxMessage message) {
    super(messageTitle, message);
  }

  /**
   * Supplies the default title "Unsupported message type!" when the caller gives only the message.
   */
  public SccUnknownTypeException(F9IntrxMessage message) {
    super("Unsupported message type!", message);
  }

  /**
   * Appends the interaction message only when one was given.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("SccUnknownTypeException").append("[");
    if (getMessage() != null) {
      buf.append(" exception:").append(getMessage());
    }
    if (sccMessage != null) {
      buf.append(", message:").append(sccMessage);
    }
    buf.append("]");

    return buf.toString();
  }
}

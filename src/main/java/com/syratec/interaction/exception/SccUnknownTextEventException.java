/*
 * Signals a text event whose type is not supported, and carries the event so it appears in
 * toString.
 */
package com.syratec.interaction.exception;

import com.syratec.text.api.TextEvent;

public class SccUnknownTextEventException extends SccTextEventRuntimeException {

  private static final long serialVersionUID = 1L;

  public SccUnknownTextEventException(String messageTitle, TextEvent<?> message) {
    super(messageTitle, message);
  }

  /**
   * Supplies the default title "Unsupported message type!" when the caller gives only the event.
   */
  public SccUnknownTextEventException(TextEvent<?> message) {
    super("Unsupported message type!", message);
  }

  /**
   * The label reads SccUnknownTypeException, the same as the interaction variant, so only the
   * content tells the two apart.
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

/*
 * Unchecked exception for failures tied to a text event. It parallels SccRuntimeException but
 * holds a TextEvent instead of an interaction message and extends RuntimeException directly.
 */
package com.syratec.interaction.exception;

import com.syratec.text.api.TextEvent;

public class SccTextEventRuntimeException extends RuntimeException {
  /**
   * Not final, and assigned only by the constructors that take a TextEvent. It stays null
   * otherwise.
   */
  protected TextEvent<?> sccMessage;

  private static final long serialVersionUID = 1L;

  public SccTextEventRuntimeException() {
    super();
  }

  public SccTextEventRuntimeException(String reason) {
    super(reason);
  }

  public SccTextEventRuntimeException(Throwable cause) {
    super(cause);
  }

  public SccTextEventRuntimeException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public SccTextEventRuntimeException(String message, TextEvent msg) {
    super(message);
    sccMessage = msg;
  }

  public SccTextEventRuntimeException(TextEvent msg) {
    this("Scc textevent runtime exception!", msg);
  }

  /**
   * Prints with the label SccRuntimeException, so its log lines carry the same prefix as that
   * class.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("SccRuntimeException").append("[");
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

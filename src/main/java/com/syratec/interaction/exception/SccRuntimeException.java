/*
 * Root unchecked exception of the interaction exception tree, pairing the usual message and cause
 * with an optional interaction message. Every constructor assigns the final sccMessage exactly
 * once, using null when no interaction message is given. Subclasses read it directly as a
 * protected field.
 */
package com.syratec.interaction.exception;

import com.syratec.interaction.model.F9IntrxMessage;

public class SccRuntimeException extends RuntimeException {
  /**
   * Read by subclass toString methods; null means no interaction was attached.
   */
  protected final F9IntrxMessage sccMessage;

  private static final long serialVersionUID = 1L;

  public SccRuntimeException() {
    super();
    sccMessage = null;
  }

  public SccRuntimeException(String reason) {
    super(reason);
    sccMessage = null;
  }

  public SccRuntimeException(Throwable cause) {
    super(cause);
    sccMessage = null;
  }

  public SccRuntimeException(String msg, Throwable cause) {
    super(msg, cause);
    sccMessage = null;
  }

  public SccRuntimeException(String message, F9IntrxMessage msg) {
    super(message);
    sccMessage = msg;
  }

  public SccRuntimeException(String message, F9IntrxMessage msg, Throwable cause) {
    super(message, cause);
    sccMessage = msg;
  }

  /**
   * Delegates with a fixed title, so getMessage is not null for this form.
   */
  public SccRuntimeException(F9IntrxMessage msg) {
    this("Scc runtime exception!", msg);
  }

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

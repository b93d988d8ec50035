/*
 * IVR action failure built on SccIvrException. The constructors without a title use the fixed
 * title "IVR Action Exception". toString puts the class name in front of the title and any
 * interaction message.
 */
package com.syratec.interaction.exception;

import com.syratec.interaction.model.F9IntrxMessage;

public class SccIvrActionException extends SccIvrException {
  private static final long serialVersionUID = 1L;

  public SccIvrActionException(String messageTitle, F9IntrxMessage message) {
    super(messageTitle, message);
  }

  public SccIvrActionException(F9IntrxMessage message) {
    super("IVR Action Exception", message);
  }

  public SccIvrActionException(F9IntrxMessage message, Throwable ex) {
    super("IVR Action Exception", message, ex);
  }

  /**
   * Takes only a cause, so no interaction message is attached and toString prints the title alone.
   */
  public SccIvrActionException(Throwable ex) {
    super("IVR Action Exception", ex);
  }

  /**
   * The message part is added only when an interaction message was passed to the constructor.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("SccIvrActionException").append("[");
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

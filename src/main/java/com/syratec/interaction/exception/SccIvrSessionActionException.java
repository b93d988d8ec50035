/*
 * IVR exception for a failure inside a session action, which can also record the IvrActionState at
 * the moment of failure. Only the two constructors that take a title set the state. The others
 * leave it null, so callers of getIvrState must handle null.
 */
package com.syratec.interaction.exception;

import com.syratec.interaction.model.F9IntrxMessage;
import com.syratec.interaction.model.ivr.IvrActionState;

public class SccIvrSessionActionException extends SccIvrException {

  private static final long serialVersionUID = 1L;

  /**
   * Stays null unless a titled constructor supplies it. It is not final, but it is assigned only
   * in constructors.
   */
  private IvrActionState ivrActionState;

  public SccIvrSessionActionException(
      String messageTitle, F9IntrxMessage message, IvrActionState ivrActionState) {
    super(messageTitle, message);
    this.ivrActionState = ivrActionState;
  }

  public SccIvrSessionActionException(
      String messageTitle, F9IntrxMessage message, IvrActionState ivrActionState, Throwable ex) {
    super(messageTitle, message, ex);
    this.ivrActionState = ivrActionState;
  }

  public SccIvrSessionActionException(F9IntrxMessage message) {
    super("IVR Action Exception", message);
    ivrActionState = null;
  }

  public SccIvrSessionActionException(F9IntrxMessage message, Throwable ex) {
    super("IVR Session Action Exception", message, ex);
    ivrActionState = null;
  }

  public SccIvrSessionActionException(Throwable ex) {
    super("IVR Session Action Exception", ex);
    ivrActionState = null;
  }

  public IvrActionState getIvrState() {
    return ivrActionState;
  }

  /**
   * Unlike its parent, this labels the title as message and the interaction as interaction. It
   * inserts the state between them only when the state is present, e.g. SccIvrSessionAction[
   * message:T, ivrState:S, interaction:M].
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("SccIvrSessionAction").append("[");
    if (getMessage() != null) buf.append(" message:").append(getMessage());
    if (ivrActionState != null) buf.append(", ivrState:").append(ivrActionState);

    if (sccMessage != null) {
      buf.append(", interaction:").append(sccMessage);
    }
    buf.append("]");

    return buf.toString();
  }
}

/*
 * Base runtime exception for IVR failures that can carry the interaction message involved, a
 * cause, or both. Each constructor forwards to SccRuntimeException, which stores the message in
 * the final sccMessage field. The constructors without a title fill in "IVR Exception".
 */
package com.syratec.interaction.exception;

import com.syratec.interaction.model.F9IntrxMessage;

public class SccIvrException extends SccRuntimeException {
    private static final long serialVersionUID = 1L;

    public SccIvrException(String messageTitle, F9IntrxMessage message) {
        super(messageTitle, message);
    }

    public SccIvrException(String messageTitle, Throwable ex) {
        super(messageTitle, ex);
    }

    public SccIvrException(F9IntrxMessage message) {
        super("IVR Exception", message);
    }

    public SccIvrException(F9IntrxMessage message, Throwable ex) {
        super("IVR Exception", message, ex);
    }

    /**
     * The one constructor that takes title, message and cause together. Subclasses call it to keep
     * their own title while also attaching a cause.
     */
    public SccIvrException(String messageTitle, F9IntrxMessage message, Throwable ex) {
        super(messageTitle, message, ex);
    }

    public SccIvrException(Throwable ex) {
        super("IVR Exception", ex);
    }

    /**
     * Gives output such as SccIvrException[ exception:IVR Exception, message:...], where the
     * message part appears only if an interaction message was supplied.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("SccIvrException").append("[");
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

/*
 * Runtime exception that wraps a cause under a title. Its only constructor leaves the inherited
 * interaction message null.
 */
package com.syratec.interaction.exception;

public class ACDispatchException extends SccRuntimeException {

  private static final long serialVersionUID = 1L;

  public ACDispatchException(String messageTitle, Throwable ex) {
    super(messageTitle, ex);
  }

  /**
   * Because no interaction message is ever set, this prints only the class name and the title.
   */
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("ACDispatchException").append("[");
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

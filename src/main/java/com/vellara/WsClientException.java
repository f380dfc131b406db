/*
 * Checked exception carrying a numeric error ID and a separate message, with both also folded into
 * the standard message as ErrorID:<id>,Message:<text>.
 */
package com.vellara;

public class WsClientException extends Exception {

  private static final long serialVersionUID = 1L;

  private int               errID;

  private String            errMessage;

  public WsClientException(int errid, String errMessage) {
    // Passes a null cause, so getCause() returns null for exceptions built this way.
    this(errid, errMessage, null);
  }

  public WsClientException(int errid, String errMessage, Throwable cause) {
    // The combined text is fixed here; later setErrID or setErrMessage calls change the getters
    // but not getMessage().
    super("ErrorID:" + errid + ",Message:" + errMessage, cause);
    this.setErrID(errid);
    this.setErrMessage(errMessage);
  }

  public void setErrID(int errID) {
    this.errID = errID;
  }

  public int getErrID() {
    return errID;
  }

  public void setErrMessage(String errMessage) {
    this.errMessage = errMessage;
  }

  public String getErrMessage() {
    return errMessage;
  }

}

/*
 * Unchecked timeout error built from either a cause or a message, so callers need not declare it.
 */
package com.elverel.vizportal.test.serverStateManager;

public class TimeoutException extends RuntimeException {

  static final long serialVersionUID = 1L;

  public TimeoutException(Throwable cause) {
    super(cause);
  }

  public TimeoutException(String message) {
    super(message);
  }
}

package org.exception;

/**
 * The exception that commands and modules throw: a numeric error code with a message.
 */
public class MException extends Exception {

	private static final long serialVersionUID = 3172408713226712954L;

	private int code;

	public MException(String message) {
		super(message);
	}

	public MException(int code, String message) {
		super(message);
		this.code = code;
	}

	public MException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * True when the code is an HTTP 5xx status, that is, the server itself failed.
	 */
	public boolean isServerException() {
		return code >= 500 && code < 600;
	}

	@Override
	public String toString() {
		return "MException[" + code + "]: " + getMessage();
	}
}

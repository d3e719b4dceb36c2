/*
 * Unchecked exception whose four constructors forward message and cause to RuntimeException
 * unchanged, so callers need not declare it.
 */
package com.altetix.sdk.exception;

/**
 * @description ONLINE不支持的exception
 */
public class OnlineNotSupportException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public OnlineNotSupportException() {
		super();
	}

	public OnlineNotSupportException(String message) {
		super(message);
	}

	public OnlineNotSupportException(Throwable cause) {
		super(cause);
	}

	public OnlineNotSupportException(String message, Throwable cause) {
		super(message, cause);
	}
}

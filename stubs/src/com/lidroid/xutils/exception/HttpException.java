// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException, written for this project from its callers.
package com.lidroid.xutils.exception;

/** An HTTP failure: the response status (0 when none) and a message. */
public class HttpException extends Exception {
	private int exceptionCode;

	public HttpException() {
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/** The message is the cause's toString(): its class name and message. */
	public HttpException(Throwable throwable) {
		super(throwable);
	}

	public HttpException(int exceptionCode) {
		this.exceptionCode = exceptionCode;
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}

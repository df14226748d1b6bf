// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException, written for this project from its callers.
package com.lidroid.xutils.exception;

/** An HTTP failure: a message and the response status (0 when there was none). */
public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(String detailMessage) {
		this(0, detailMessage);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}

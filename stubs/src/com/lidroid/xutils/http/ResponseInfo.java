// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo, written for this project from its callers.
package com.lidroid.xutils.http;

/** A finished response: its result (body text or downloaded file) and HTTP status. */
public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}

// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo, written for this project from its callers.
package com.lidroid.xutils.http;

/** A finished response: the body text, or the downloaded file. */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

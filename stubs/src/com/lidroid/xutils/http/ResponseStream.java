// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseStream, written for this project from its callers.
package com.lidroid.xutils.http;

import java.io.InputStream;

/** A blocking response: the body stream (closing it releases the connection), Content-Length (-1 if absent) and status. */
public class ResponseStream {
	private final InputStream baseStream;
	private final long contentLength;
	private final int statusCode;

	public ResponseStream(InputStream baseStream, long contentLength, int statusCode) {
		this.baseStream = baseStream;
		this.contentLength = contentLength;
		this.statusCode = statusCode;
	}

	public InputStream getBaseStream() {
		return baseStream;
	}

	public long getContentLength() {
		return contentLength;
	}

	public int getStatusCode() {
		return statusCode;
	}
}

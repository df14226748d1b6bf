// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseStream, written for this project from its callers.
package com.lidroid.xutils.http;

import java.io.InputStream;

/** A blocking response: the body stream and its Content-Length (-1 if absent). */
public class ResponseStream {
	private final InputStream baseStream;
	private final long contentLength;

	public ResponseStream(InputStream baseStream, long contentLength) {
		this.baseStream = baseStream;
		this.contentLength = contentLength;
	}

	public InputStream getBaseStream() {
		return baseStream;
	}

	public long getContentLength() {
		return contentLength;
	}
}

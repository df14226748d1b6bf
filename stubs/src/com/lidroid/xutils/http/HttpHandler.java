// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler, written for this project from its callers.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

/** Handle of a running request; cancel() stops callback delivery and closes the connection. */
public class HttpHandler<T> {
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Used by HttpUtils: the connection cancel() closes. */
	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
		if (cancelled && connection != null) {
			connection.disconnect();
		}
	}
}

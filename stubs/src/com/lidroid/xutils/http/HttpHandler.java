// Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler, written for this project from its callers.
package com.lidroid.xutils.http;

/** Handle of a running request; after cancel() no more callbacks are delivered and a download stops at its next read. */
public class HttpHandler<T> {
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}

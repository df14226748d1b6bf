// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils, written for this project from its callers:
// real requests over java.net.HttpURLConnection, callbacks delivered on the main Looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpEntity;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Sends requests (async with main-thread callbacks, or blocking) and downloads files. */
public class HttpUtils {
	/** Exception names the original (Apache HttpClient based) reported for connect failures; callers match them in messages. */
	private static final String HOST_CONNECT = "org.apache.http.conn.HttpHostConnectException";
	private static final String CONNECT_TIMEOUT = "org.apache.http.conn.ConnectTimeoutException";
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private int timeout = 15000;

	/** Connect and read timeout in milliseconds. */
	public void configTimeout(int ms) {
		this.timeout = ms;
	}

	/** Sends in the background; onSuccess gets the body text as result. */
	@SuppressWarnings("unchecked")
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>();
		int to = timeout;
		deliver(handler, callBack::onStart);
		EXECUTOR.execute(() -> {
			try {
				InputStream in = connect(method, url, params, to, 0).getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body, -1, handler, null);
				String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
				deliver(handler, () -> callBack.onSuccess((ResponseInfo<T>) new ResponseInfo<String>(text)));
			} catch (Exception e) {
				fail(handler, callBack, e);
			}
		});
		return handler;
	}

	/** Sends on the calling thread. */
	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			HttpURLConnection conn = connect(method, url, params, timeout, 0);
			return new ResponseStream(conn.getInputStream(), conn.getContentLengthLong());
		} catch (Exception e) {
			throw toHttpException(e);
		}
	}

	/**
	 * POSTs like send and streams the body into target (parent dirs created), reporting progress. With
	 * autoResume a partial target is kept on failure and continued by a Range request (appended when the
	 * server answers 206, else rewritten). autoRename, which the callers always pass false, changes nothing.
	 */
	public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>();
		int to = timeout;
		deliver(handler, callBack::onStart);
		EXECUTOR.execute(() -> {
			File file = new File(target);
			try {
				file.getAbsoluteFile().getParentFile().mkdirs();
				long from = autoResume ? file.length() : 0;
				HttpURLConnection conn = connect(HttpMethod.POST, url, params, to, from);
				boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
					copy(in, out, conn.getContentLengthLong(), handler, callBack);
				}
				deliver(handler, () -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (Exception e) {
				if (!autoResume) {
					file.delete();
				}
				fail(handler, callBack, e);
			}
		});
		return handler;
	}

	/** Opens the connection (from byte rangeFrom when > 0), writes the body (POST) and checks the status (>= 300 fails). */
	private static HttpURLConnection connect(HttpMethod method, String url, RequestParams params, int timeout,
			long rangeFrom) throws IOException, HttpException {
		String query = params.getQueryString();
		HttpURLConnection conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		if (rangeFrom > 0) {
			conn.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
		}
		HttpEntity entity = method == HttpMethod.POST ? params.getEntity() : null;
		if (entity != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", entity.getContentType());
		}
		try {
			conn.connect();
		} catch (ConnectException e) {
			throw new HttpException(HOST_CONNECT + ": " + e);
		} catch (SocketTimeoutException e) {
			throw new HttpException(CONNECT_TIMEOUT + ": " + e);
		}
		if (entity != null) {
			try (OutputStream out = conn.getOutputStream()) {
				entity.writeTo(out);
			}
		}
		int status = conn.getResponseCode();
		if (status >= 300) {
			throw new HttpException(status, conn.getResponseMessage());
		}
		return conn;
	}

	/** Copies in to out, stopping when the handler is cancelled; reports each chunk to callBack when one is given. */
	private static void copy(InputStream in, OutputStream out, long total, HttpHandler<?> handler,
			RequestCallBack<?> callBack) throws IOException {
		long current = 0;
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			if (handler.isCancelled()) {
				throw new IOException("cancelled");
			}
			out.write(buf, 0, n);
			current += n;
			if (callBack != null) {
				long done = current;
				deliver(handler, () -> callBack.onLoading(total, done, false));
			}
		}
	}

	/** Runs r on the main thread unless the request was cancelled by then. */
	private static void deliver(HttpHandler<?> handler, Runnable r) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!handler.isCancelled()) {
				r.run();
			}
		});
	}

	private static void fail(HttpHandler<?> handler, RequestCallBack<?> callBack, Exception e) {
		HttpException he = toHttpException(e);
		deliver(handler, () -> callBack.onFailure(he, he.getMessage()));
	}

	private static HttpException toHttpException(Exception e) {
		return e instanceof HttpException ? (HttpException) e : new HttpException(e.toString());
	}
}

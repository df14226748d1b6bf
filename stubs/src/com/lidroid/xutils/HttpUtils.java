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
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sends requests (async with main-thread callbacks, or blocking) and downloads files. */
public class HttpUtils {
	/** Exception names the original (Apache HttpClient based) reported for connect failures; callers match them in messages. */
	private static final String HOST_CONNECT = "org.apache.http.conn.HttpHostConnectException";
	private static final String CONNECT_TIMEOUT = "org.apache.http.conn.ConnectTimeoutException";
	private static final Pattern DISPOSITION_NAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
	private static final long PROGRESS_INTERVAL_MS = 100;
	private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private int timeout = 15000;

	public HttpUtils() {
	}

	/** Connect and read timeout in milliseconds. */
	public HttpUtils configTimeout(int ms) {
		this.timeout = ms;
		return this;
	}

	/** Sends in the background; onSuccess gets the body text as result. */
	@SuppressWarnings("unchecked")
	public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final HttpHandler<T> handler = new HttpHandler<T>();
		final Handler main = new Handler(Looper.getMainLooper());
		final int to = timeout;
		deliver(main, handler, callBack::onStart);
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				conn = connect(method, url, params, to, handler, 0, main, callBack);
				final int status = conn.getResponseCode();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				copy(in, bos, -1, null, null, null, 0);
				in.close();
				final String text = new String(bos.toByteArray(), charsetOf(conn));
				deliver(main, handler, () -> callBack.onSuccess((ResponseInfo<T>) new ResponseInfo<Object>(text, status)));
			} catch (Exception e) {
				fail(main, handler, callBack, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
		return handler;
	}

	/** Sends on the calling thread; closing the returned stream releases the connection. */
	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			conn = connect(method, url, params, timeout, null, 0, null, null);
			final HttpURLConnection c = conn;
			InputStream in = new FilterInputStream(conn.getInputStream()) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						c.disconnect();
					}
				}
			};
			return new ResponseStream(in, conn.getContentLengthLong(), conn.getResponseCode());
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			throw toHttpException(e);
		}
	}

	/**
	 * POSTs like send and streams the body into target (parent dirs created). autoResume: an existing partial
	 * file is continued when the server answers a Range request with 206, and is kept on failure.
	 * autoRename: a Content-Disposition file name renames the file in the same folder.
	 */
	public HttpHandler<File> download(final String url, final String target, final RequestParams params,
			final boolean autoResume, final boolean autoRename, final RequestCallBack<File> callBack) {
		final HttpHandler<File> handler = new HttpHandler<File>();
		final Handler main = new Handler(Looper.getMainLooper());
		final int to = timeout;
		deliver(main, handler, callBack::onStart);
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			File file = new File(target);
			try {
				File parent = file.getAbsoluteFile().getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
				long offset = autoResume && file.isFile() ? file.length() : 0;
				conn = connect(HttpMethod.POST, url, params, to, handler, offset, null, null);
				final int status = conn.getResponseCode();
				if (status != HttpURLConnection.HTTP_PARTIAL) {
					offset = 0;
				}
				long len = conn.getContentLengthLong();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file, offset > 0);
				try {
					copy(in, out, len < 0 ? -1 : len + offset, main, handler, callBack, offset);
				} finally {
					out.close();
					in.close();
				}
				if (autoRename) {
					String name = dispositionName(conn.getHeaderField("Content-Disposition"));
					if (name != null) {
						File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
						if (!renamed.equals(file.getAbsoluteFile())) {
							renamed.delete();
							if (file.renameTo(renamed)) {
								file = renamed;
							}
						}
					}
				}
				final File result = file;
				deliver(main, handler, () -> callBack.onSuccess(new ResponseInfo<File>(result, status)));
			} catch (Exception e) {
				if (!autoResume) {
					file.delete();
				}
				fail(main, handler, callBack, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
		return handler;
	}

	/** Opens the connection, writes the body (POST) with upload progress, and checks the status (>= 300 fails). */
	private static HttpURLConnection connect(HttpMethod method, String url, RequestParams params, int timeout,
			HttpHandler<?> handler, long rangeFrom, Handler main, RequestCallBack<?> callBack) throws IOException, HttpException {
		StringBuilder full = new StringBuilder(url);
		if (params != null) {
			for (String[] p : params.getQueryStringParams()) {
				full.append(full.indexOf("?") < 0 ? '?' : '&');
				full.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
		if (handler != null) {
			handler.setConnection(conn);
		}
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		if (rangeFrom > 0) {
			conn.setRequestProperty("Range", "bytes=" + rangeFrom + "-");
		}
		HttpEntity entity = null;
		if (method == HttpMethod.POST) {
			entity = params != null ? params.getEntity() : new RequestParams().getEntity();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", entity.getContentType());
			conn.setFixedLengthStreamingMode(entity.getContentLength());
		}
		try {
			conn.connect();
		} catch (ConnectException e) {
			throw new HttpException(HOST_CONNECT + ": " + e, e);
		} catch (SocketTimeoutException e) {
			throw new HttpException(CONNECT_TIMEOUT + ": " + e, e);
		}
		if (entity != null) {
			OutputStream out = conn.getOutputStream();
			if (callBack != null && entity.getContentLength() > 0) {
				out = new ProgressOutput(out, entity.getContentLength(), main, handler, callBack);
			}
			entity.writeTo(out);
			out.close();
		}
		int status = conn.getResponseCode();
		if (status >= 300) {
			String reason = conn.getResponseMessage();
			conn.disconnect();
			throw new HttpException(status, reason == null ? "HTTP " + status : reason);
		}
		return conn;
	}

	private static void copy(InputStream in, OutputStream out, long total, Handler main, HttpHandler<?> handler,
			RequestCallBack<?> callBack, long start) throws IOException {
		long current = start;
		long last = 0;
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			if (handler != null && handler.isCancelled()) {
				throw new IOException("cancelled");
			}
			out.write(buf, 0, n);
			current += n;
			long now = System.nanoTime() / 1000000;
			if (callBack != null && now - last >= PROGRESS_INTERVAL_MS) {
				last = now;
				loading(main, handler, callBack, total, current, false);
			}
		}
		if (callBack != null) {
			loading(main, handler, callBack, total, current, false);
		}
	}

	private static void loading(Handler main, HttpHandler<?> handler, final RequestCallBack<?> callBack,
			final long total, final long current, final boolean uploading) {
		deliver(main, handler, () -> callBack.onLoading(total, current, uploading));
	}

	private static void deliver(Handler main, final HttpHandler<?> handler, final Runnable r) {
		main.post(() -> {
			if (!handler.isCancelled()) {
				r.run();
			}
		});
	}

	private static void fail(Handler main, HttpHandler<?> handler, final RequestCallBack<?> callBack, Exception e) {
		if (handler.isCancelled()) {
			main.post(callBack::onCancelled);
			return;
		}
		final HttpException he = toHttpException(e);
		deliver(main, handler, () -> callBack.onFailure(he, he.getMessage()));
	}

	private static HttpException toHttpException(Exception e) {
		return e instanceof HttpException ? (HttpException) e : new HttpException(e);
	}

	private static String charsetOf(HttpURLConnection conn) {
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.regionMatches(true, 0, "charset=", 0, 8)) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	private static String dispositionName(String disposition) {
		if (disposition == null) {
			return null;
		}
		Matcher m = DISPOSITION_NAME.matcher(disposition);
		if (!m.find()) {
			return null;
		}
		String name = m.group(1).trim();
		try {
			name = URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
		} catch (Exception ignored) {
		}
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return name.isEmpty() || name.equals(".") || name.equals("..") ? null : name;
	}

	/** Counts body bytes as they are written and reports upload progress. */
	private static class ProgressOutput extends FilterOutputStream {
		private final long total;
		private final Handler main;
		private final HttpHandler<?> handler;
		private final RequestCallBack<?> callBack;
		private long current;
		private long last;

		ProgressOutput(OutputStream out, long total, Handler main, HttpHandler<?> handler, RequestCallBack<?> callBack) {
			super(out);
			this.total = total;
			this.main = main;
			this.handler = handler;
			this.callBack = callBack;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (handler.isCancelled()) {
				throw new IOException("cancelled");
			}
			out.write(b, off, len);
			current += len;
			long now = System.nanoTime() / 1000000;
			if (current >= total || now - last >= PROGRESS_INTERVAL_MS) {
				last = now;
				loading(main, handler, callBack, total, current, true);
			}
		}
	}
}

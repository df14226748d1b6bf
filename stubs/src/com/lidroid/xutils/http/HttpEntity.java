// Stand-in for xUtils 2's request entity (org.apache.http.HttpEntity as RequestParams.getEntity() returns it), written for this project from its callers.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/** A request body built from body parts: application/x-www-form-urlencoded, or multipart/form-data when a File part exists. */
public class HttpEntity {
	private static final byte[] CRLF = "\r\n".getBytes(StandardCharsets.UTF_8);
	private final List<Object[]> parts;
	private final boolean multipart;
	private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
	private byte[] formBytes;

	HttpEntity(List<Object[]> parts) {
		this.parts = parts;
		boolean hasFile = false;
		for (Object[] p : parts) {
			hasFile |= p[1] instanceof File;
		}
		multipart = hasFile;
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (Object[] p : parts) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(encode((String) p[0])).append('=').append(encode((String) p[1]));
			}
			formBytes = sb.toString().getBytes(StandardCharsets.UTF_8);
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** Size in bytes of the body writeTo sends. */
	public long getContentLength() {
		if (!multipart) {
			return formBytes.length;
		}
		long len = 0;
		for (Object[] p : parts) {
			len += partHeader(p).length + CRLF.length;
			len += p[1] instanceof File ? ((File) p[1]).length() : ((String) p[1]).getBytes(StandardCharsets.UTF_8).length;
		}
		return len + closing().length;
	}

	public void writeTo(OutputStream out) throws IOException {
		if (!multipart) {
			out.write(formBytes);
			return;
		}
		byte[] buf = new byte[8192];
		for (Object[] p : parts) {
			out.write(partHeader(p));
			if (p[1] instanceof File) {
				InputStream in = new FileInputStream((File) p[1]);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				out.write(((String) p[1]).getBytes(StandardCharsets.UTF_8));
			}
			out.write(CRLF);
		}
		out.write(closing());
	}

	private byte[] partHeader(Object[] p) {
		StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(quote((String) p[0])).append('"');
		if (p[1] instanceof File) {
			sb.append("; filename=\"").append(quote(((File) p[1]).getName())).append("\"\r\n")
					.append("Content-Type: application/octet-stream\r\n");
		} else {
			sb.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n");
		}
		return sb.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return s == null ? "" : s.replace("\"", "%22").replace("\r", "").replace("\n", "");
	}
}

// Stand-in for xUtils 2's request entity (org.apache.http.HttpEntity as RequestParams.getEntity() returns it), written for this project from its callers.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/** A request body built from body parts: application/x-www-form-urlencoded, or multipart/form-data when a File part exists. */
public class HttpEntity {
	private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
	private final byte[] body;
	private final String contentType;

	HttpEntity(List<Object[]> parts) {
		boolean multipart = false;
		for (Object[] p : parts) {
			multipart |= p[1] instanceof File;
		}
		contentType = multipart ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded; charset=UTF-8";
		body = multipart ? multipart(parts) : formEncode(parts).getBytes(StandardCharsets.UTF_8);
	}

	/** name=value pairs joined with '&', both URL-encoded as UTF-8. */
	static String formEncode(List<Object[]> pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Object[] p : pairs) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode((String) p[0], "UTF-8"))
						.append('=').append(URLEncoder.encode((String) p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Each part with its Content-Disposition (and a file name for File parts), then the closing boundary. */
	private byte[] multipart(List<Object[]> parts) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Object[] p : parts) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
				if (p[1] instanceof File) {
					head += "; filename=\"" + ((File) p[1]).getName() + "\"\r\nContent-Type: application/octet-stream";
				} else {
					head += "\r\nContent-Type: text/plain; charset=UTF-8";
				}
				out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(p[1] instanceof File ? Files.readAllBytes(((File) p[1]).toPath()) : ((String) p[1]).getBytes(StandardCharsets.UTF_8));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getContentType() {
		return contentType;
	}

	/** Size in bytes of the body writeTo sends. */
	public long getContentLength() {
		return body.length;
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(body);
	}
}

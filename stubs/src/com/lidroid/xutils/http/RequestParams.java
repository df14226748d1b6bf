// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams, written for this project from its callers.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Request parameters: query-string pairs (appended to the URL) and body parts (text or File). */
public class RequestParams {
	private final List<Object[]> queryParams = new ArrayList<Object[]>();
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value == null ? "" : value });
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	/** The query-string pairs form-encoded, "" when there are none. */
	public String getQueryString() {
		return HttpEntity.formEncode(queryParams);
	}

	/** The body to send: form-encoded, or multipart when a File part exists. */
	public HttpEntity getEntity() {
		return new HttpEntity(bodyParams);
	}
}

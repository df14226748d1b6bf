// Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack, written for this project from its callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Request callbacks, all delivered on the main thread by HttpUtils. */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	/** Download progress; isUploading is always false here. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

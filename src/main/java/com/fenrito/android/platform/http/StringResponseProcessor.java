/*
 * Passes the raw response body unchanged to the typed onSuccess, after the base class handling
 * runs first.
 */
package com.fenrito.android.platform.http;

import com.lidroid.xutils.http.ResponseInfo;

/**
 *  基于xUtils封装的String结果处理类
 */
public abstract class StringResponseProcessor extends AbsResponseProcessor<String> {

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		super.onSuccess(responseInfo);
		onSuccess(responseInfo.result);
	}
}

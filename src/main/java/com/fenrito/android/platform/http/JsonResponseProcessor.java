/*
 * Parses the response body as a JSON object and hands it to the typed onSuccess; a body that does
 * not parse goes to onFailure with the raw body as the exception message.
 */
package com.fenrito.android.platform.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.fenrito.android.platform.util.JsonUtils;

import org.json.JSONObject;

/**
 * 基于xUtils封装的Json结果处理类
 */
public abstract class JsonResponseProcessor extends AbsResponseProcessor<JSONObject> {

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		super.onSuccess(responseInfo);
		String responseContent = responseInfo.result;
		JSONObject jsonObject = JsonUtils.parseJsonObject(responseContent);
		if (jsonObject != null) {
			onSuccess(jsonObject);
		} else {
			onFailure(new HttpException(responseContent));
		}
	}
}

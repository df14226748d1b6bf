package com.fenrito.android.platform.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.fenrito.android.platform.util.JsonUtils;

import org.json.JSONArray;

/**
 * 基于xUtils封装的JSONArray结果处理类
 */
public abstract class JSONArrayResponseProcessor extends AbsResponseProcessor<JSONArray> {

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		super.onSuccess(responseInfo);
		String responseContent = responseInfo.result;
		// A body that does not parse to an array is reported through onFailure, with the raw body
		// as the message.
		JSONArray jsonArr = JsonUtils.parseJsonArray(responseContent);
		if (jsonArr != null) {
			onSuccess(jsonArr);
		} else {
			onFailure(new HttpException(responseContent));
		}
	}
}

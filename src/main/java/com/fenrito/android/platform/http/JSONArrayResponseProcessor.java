package com.fenrito.android.platform.http;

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
		String responContent = responseInfo.result;
		// Whatever JsonUtils returns, including for a malformed body, goes to onSuccess; there is
		// no failure path.
		JSONArray jsonArr = JsonUtils.parseJsonArray(responContent);
		onSuccess(jsonArr);
	}
}

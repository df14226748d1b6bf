/*
 * Parses an upload's reply as a JSON object and forwards byte progress to an optional change view;
 * that view is told to finish before a success is parsed and before a failure is passed to the
 * base class.
 */
package com.fenrito.android.platform.http;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.fenrito.android.platform.http.impl.IProgressChangeView;
import com.fenrito.android.platform.util.JsonUtils;

import org.json.JSONObject;

/**
 * 基于xUtils封装的文件上传结果处理类
 */
public abstract class UploadResponseProcessor extends AbsResponseProcessor<JSONObject> {
	private IProgressChangeView mChangeView;
	
	@Override
	public void onFailure(HttpException error, String msg) {
		if(mChangeView != null){
			mChangeView.onFinish();
		}
		super.onFailure(error, msg);
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Finish is signalled before parsing; a body that does not parse to an object is reported
		// through onFailure, with the raw body as the message.
		if(mChangeView != null){
			mChangeView.onFinish();
		}
		String responseContent = responseInfo.result;
		JSONObject jsonObject = JsonUtils.parseJsonObject(responseContent);
		if (jsonObject != null) {
			onSuccess(jsonObject);
		} else {
			onFailure(new HttpException(responseContent));
		}
	}
	
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		// The percentage is computed in double then truncated, so 512 of 2048 bytes gives 0.25 *
		// 100 = 25.
		int progress = (int) ((double) current / total * 100);
		if(mChangeView != null){
			mChangeView.onProgressChanged(total, current, progress);
		}
	}
	
	public IProgressChangeView getChangeView() {
		return mChangeView;
	}

	/**
	 * HttpTask.uploadFile calls this with its view after setting the view's maximum.
	 */
	public void setChangeView(IProgressChangeView changeView) {
		this.mChangeView = changeView;
	}
	   
}

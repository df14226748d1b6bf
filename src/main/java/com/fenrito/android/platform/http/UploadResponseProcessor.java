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
		// 默认不做处理，需要时由子类覆盖
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// Finish is signalled before parsing, and only on success, since onFailure does nothing
		// here.
		if(mChangeView != null){
			mChangeView.onFinish();
		}
		String responContent = responseInfo.result;
		JSONObject jsonObject = JsonUtils.parseJsonObject(responContent);
		onSuccess(jsonObject);
	}
	
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		// For example, 512 of 2048 bytes gives 25; a total of 0 gives NaN or infinity before the
		// cast.
		int progress = (int) ((Double.valueOf("" + current) / Double.valueOf("" + total)) * 100);
		if(mChangeView != null){
			mChangeView.onProgressChanged(total, current, progress);
		}
	}
	
	public IProgressChangeView getChangeView() {
		return mChangeView;
	}

	public void setChangeView(IProgressChangeView changeView) {
		this.mChangeView = changeView;
	}
	   
}

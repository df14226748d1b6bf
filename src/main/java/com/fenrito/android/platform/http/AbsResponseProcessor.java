/*
 * A string-response xUtils callback that closes an optional progress dialog when the request ends.
 * On failure it also shows an error through ResponseErrorProcessor when a context is set, and then
 * calls the subclass's onFailure(HttpException). Both setters are optional and must be called
 * before the request finishes to take effect.
 */
package com.fenrito.android.platform.http;

import android.app.Dialog;
import android.content.Context;

import com.fenrito.android.platform.http.impl.IResponseProcessor;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 基于xUtils封装的服务访问结果处理基类
 * @param <T> 解析后的结果类型
 */
public abstract class AbsResponseProcessor<T> extends RequestCallBack<String> implements IResponseProcessor {
	private Dialog mProgressDialog;
	private Context mContext;

	/**
	 * 设置访问过程中显示的进度提示框，访问结束时关闭
	 * @param dialog 进度提示框
	 */
	public void setProgressDialog(Dialog dialog) {
		this.mProgressDialog = dialog;
	}

	/**
	 * 设置上下文，访问出错时用于弹出错误提示
	 * @param context 上下文
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * Only closes the progress dialog. Nothing here reads the response or calls onSuccess(T).
	 */
	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		closeProgressDialog();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		closeProgressDialog();
		// With no context, the error prompt is skipped, but the subclass is still told about the
		// failure.
		if (mContext != null) {
			new ResponseErrorProcessor(mContext).process(error);
		}
		onFailure(error);
	}

	/**
	 * 关闭进度提示框
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 访问成功
	 * @param result 解析后的结果
	 */
	public abstract void onSuccess(T result);

	/**
	 * 访问失败
	 * @param error 异常
	 */
	public abstract void onFailure(HttpException error);
}

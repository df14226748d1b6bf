/*
 * An AsyncTask base that can show a CustomProgressDialog from onPreExecute to onPostExecute, or
 * tell an IProgressChangeView when the task ends. The constructor chosen decides which one
 * happens. Subclasses that override these hooks must call super to keep that behaviour.
 */
package com.fenrito.android.platform;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrito.android.platform.dialog.CustomProgressDialog;
import com.fenrito.android.platform.http.impl.IProgressChangeView;

/**
 * 通用异步任务，可在执行期间显示进度提示框
 */
public abstract class UniversalAsyncTask extends AsyncTask<Object, Object, Object> {
	private Context mContext;
	private String mMessage;
	private IProgressChangeView mProgressView;
	/**
	 * Set only in onPreExecute, and only when a message was given. The task owns the dialog and
	 * dismisses it in onPostExecute.
	 */
	private CustomProgressDialog mDialog;

	/**
	 * 构造函数，不显示进度提示
	 * @param context 上下文
	 */
	public UniversalAsyncTask(Context context) {
		this.mContext = context;
	}

	/**
	 * 构造函数，执行期间显示进度提示框
	 * @param context 上下文
	 * @param message 提示文字
	 */
	public UniversalAsyncTask(Context context, String message) {
		this.mContext = context;
		this.mMessage = message;
	}

	/**
	 * 构造函数，执行结束时通知进度视图
	 * @param context 上下文
	 * @param progressView 进度视图
	 */
	public UniversalAsyncTask(Context context, IProgressChangeView progressView) {
		this.mContext = context;
		this.mProgressView = progressView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A null or empty message, as with the one-argument constructor, shows no dialog.
		if (!TextUtils.isEmpty(mMessage)) {
			mDialog = new CustomProgressDialog(mContext);
			mDialog.setMessage(mMessage);
			mDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Only the IProgressChangeView constructor sets mProgressView.
		if (mProgressView != null) {
			mProgressView.onFinish();
		}
	}
}

/*
 * Turns an HttpException into a user-facing dialog and reports whether one was handled. A closed
 * network takes priority and gets its own dialog with a button to wireless settings; otherwise a
 * message is chosen from code 500 and then from exception class names in the message, with later
 * matches replacing earlier ones. Without a context no dialog exists, so process returns false.
 */
package com.fenrito.android.platform.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.exception.HttpException;
import com.fenrito.android.platform.dialog.BaseDialog;
import com.fenrito.android.platform.dialog.MessageDialog;
import com.fenrito.android.platform.util.NetworkUtils;

/**
 * web服务访问错误提示
 */
public class ResponseErrorProcessor {
	/** 没有网络 */
	public static final int NETWORK_DISCONNECTED = 31;
	/** 请求超时 */
	public static final int TIMEOUT = 47;
	/** 服务器内部错误 */
	public static final int SERVER_ERROR_500 = 63;

	/** 主机无法连接异常 */
	public static final String EXCEPTION_HOST_NOTFOUND = "org.apache.http.conn.HttpHostConnectException";
	/** 网络超时异常(网络连接不上) */
	public static final String EXCEPTION_TIMEOUT = "org.apache.http.conn.ConnectTimeoutException";

	private MessageDialog tipDialog;
	private Context mContext;
	
	public ResponseErrorProcessor(Context context){
		mContext = context;
		if(mContext != null ){
			tipDialog = new MessageDialog(mContext);
		}
	}
	
	/**
	 * 根据异常类型弹出对应的错误提示
	 * @param e 异常
	 * @return 是否已给出提示
	 */
	public boolean process(HttpException e) {
		boolean hasSolve = false;
		String tipMsg = "";

		int code = e.getExceptionCode();
		if (500 == code){
			tipMsg = "服务出错了，请稍后再试";
		}
		// A new dialog is built on each call in this branch, rather than reusing tipDialog.
		if(mContext != null && !NetworkUtils.isNetworkOpened(mContext)){
			MessageDialog dialog = new MessageDialog(mContext, "检测到您的网络未打开");
			dialog.setPositiveButton("设置", new BaseDialog.OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog, View v) {
							// 进入无线网络配置界面 
							Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); 
							mContext.startActivity(intent);
						}

					});
			dialog.show();
			hasSolve = true;
		}else{
			// 重新对异常信息进行判断
			String msg = e.getMessage();
			if (msg != null && msg.contains(ResponseErrorProcessor.EXCEPTION_HOST_NOTFOUND)) {
				tipMsg = "服务已停止，反馈给系统管理员";
			}
			// If a message contains both names, the timeout text wins, and either name replaces
			// the code-500 text.
			if (msg != null && msg.contains(ResponseErrorProcessor.EXCEPTION_TIMEOUT)) {
				tipMsg = "网络不通畅，请稍后再试";
			}

			if (!TextUtils.isEmpty(tipMsg) && tipDialog != null) {
				tipDialog.setMessage(tipMsg);
				// When the owner activity is finishing the dialog is not shown, yet hasSolve is
				// still set to true.
				if(tipDialog.getOwnerActivity() != null){
					if(!tipDialog.getOwnerActivity().isFinishing()){
						tipDialog.show();
					}
				}else{
					tipDialog.show();
				}
				hasSolve = true;
			}
		}
		
		return hasSolve;
	}
}

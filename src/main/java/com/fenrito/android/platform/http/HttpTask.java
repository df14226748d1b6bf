/*
 * Wraps one xUtils HttpUtils to send asynchronous GET and POST requests, download and upload
 * files, and make a blocking POST, optionally behind progress dialogs. The request timeout is
 * applied before each execute and download call, with 0 meaning the 5000 ms default. Instance
 * fields are shared between calls: the progress flag, the lazily built progress dialog, and the
 * latest download handler and processor that the percent dialog's buttons act on. Downloads write
 * to a temporary path derived from the target, and a target that already exists is reported as
 * downloaded without a request. downloadUrlFile instead copies a URL through HttpURLConnection on
 * a background task.
 */
package com.fenrito.android.platform.http;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenrito.android.platform.UniversalAsyncTask;
import com.fenrito.android.platform.dialog.BaseDialog;
import com.fenrito.android.platform.dialog.CustomProgressDialog;
import com.fenrito.android.platform.dialog.PercentProgressDiaog;
import com.fenrito.android.platform.http.impl.IProgressChangeView;
import com.fenrito.android.platform.http.impl.IResponseProcessor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  基于xUtils封装的网络访问工具类
 */
public class HttpTask {
	// 默认请求超时时间
	private static final int TIME_OUT_DEFAULT = 5000;
	// 下载文件临时后缀
	public static final String TEMP_DOWNLOAD_FILE_SUFFIX = ".dltemp";
	/** http请求超时时间 */
	private int mTimeOut = 0;
	private Context mContext;
	private CustomProgressDialog mDialog;
	private PercentProgressDiaog mPercentDialog;
	private HttpUtils mHttpUtils;
	private HttpHandler<File> mDownloadHandler;
	private DownloadResponseProcessor mDownloadProcessor;
	private boolean showProgressDialog;
	private String tipMsg = "正在请求数据...";
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param progressMessage 访问进度提示文字
	 */
	public HttpTask(Context context, String progressMessage) {
		this.mContext = context;
		this.tipMsg = progressMessage;
		// The dialog flag is on only for a non-empty message, so the no-argument and context-only
		// constructors start with it off.
		this.showProgressDialog = !TextUtils.isEmpty(progressMessage);
		mHttpUtils = new HttpUtils();
	}
	
	/**
	 * 构造函数
	 */
	public HttpTask() {
		this(null, null);
	}

	/**
	 * 构造函数
	 * @param context 上下文 
	 */
	public HttpTask(Context context) {
		this(context, null);
	}
	
	/**
	 * 设置超时时间
	 * @param time 超时时间(毫秒)
	 */
	public void setTimeOut(int time){
		this.mTimeOut = time;
	}
	
	public HttpUtils getHttpUtils(){
		return this.mHttpUtils;
	}
	
	private void onPreInvoke() {
		// The dialog is built and shown once, on the first call that wants it; later calls reuse
		// the same instance and do not call show() here.
		if (showProgressDialog && mDialog == null) {
			mDialog = new CustomProgressDialog(mContext);
			mDialog.setMessage(tipMsg);
			mDialog.show();
		}
	}
	
	public void executePost(AbsInvokeParams params, IResponseProcessor processor) {
		executePost(params, showProgressDialog, processor);
	}
	
	public void executeGet(AbsInvokeParams params, IResponseProcessor processor){
		executeGet(params, showProgressDialog, processor);
	}

	public void executePost(AbsInvokeParams params, boolean showProgress, IResponseProcessor processor) {
		execute(HttpRequest.HttpMethod.POST, params, showProgress, processor);
	}
	
	public void executeGet(AbsInvokeParams params, boolean showProgress, IResponseProcessor processor) {
		execute(HttpRequest.HttpMethod.GET, params, showProgress, processor);
	}
	
	private void execute(HttpRequest.HttpMethod method, AbsInvokeParams params, boolean showProgress, IResponseProcessor processor){
		// A timeout of 0, the initial value, selects TIME_OUT_DEFAULT, so setTimeOut(0) restores
		// 5000 ms.
		mHttpUtils.configTimeout(mTimeOut == 0 ? TIME_OUT_DEFAULT : mTimeOut);
		// Overwrites the instance flag, so passing false here also turns the dialog off for later
		// calls to the two-argument overloads and to downloadFile.
		showProgressDialog = showProgress;
		onPreInvoke();
		// The casts here and below require the processor to be an AbsResponseProcessor that also
		// implements RequestCallBack<String>; any other type fails with ClassCastException.
		if (showProgress && mDialog != null) {
			((AbsResponseProcessor) processor).setProgressDialog(mDialog);
		}
		if (mContext != null) {
			((AbsResponseProcessor) processor).setContext(mContext);
		}
		mHttpUtils.send(method, params.getServiceUrl(), params, (RequestCallBack<String>) processor);
	}
	
	/**
	 * 下载服务器上远程文件
     * @param targetPath 文件存储的目标路径
     * @param params 服务访问参数 
	 * @param processor 服务访问返回处理器
	 */
	public void downloadFile(String targetPath, AbsInvokeParams params, DownloadResponseProcessor processor) {
		// Reads the flag as last set by the constructor or an execute call, and builds a fresh
		// percent dialog on each such download.
		if (showProgressDialog) {
			mPercentDialog = new PercentProgressDiaog(mContext, "下载文件");
			setDownloadDialogButtons();
		}
		// When progress is off, whatever mPercentDialog holds, null until one is built, is passed
		// as the progress view.
		downloadFile(targetPath, params, mPercentDialog, processor);
	}

	/**
	 * 下载服务器上远程文件
     * @param targetPath 文件存储的目标路径
     * @param params 服务访问参数 
	 * @param progressView 进度可视化用户自定义操作
	 * @param processor 服务访问返回处理器
	 */
	public void downloadFile(String targetPath, AbsInvokeParams params, IProgressChangeView progressView, DownloadResponseProcessor processor) {
		mHttpUtils.configTimeout(mTimeOut == 0 ? TIME_OUT_DEFAULT : mTimeOut);
		// Kept in a field so the percent dialog's background button can flag this processor.
		mDownloadProcessor = processor;
		if (processor == null) {
			Log.i("HttpTask#downloadFile", "参数【DownloadResponseProcessor】不应为null");
		} else {
			mDownloadProcessor.setTargetPath(targetPath);
			mDownloadProcessor.setContext(mContext);
			processor.setProgressView(progressView);
			// Relative paths go under external storage, e.g. "docs/a.pdf" becomes
			// "<sdcard>/docs/a.pdf"; absolute paths stay as given. The processor above already got
			// the unprefixed path.
			targetPath = DownloadResponseProcessor.resolveTargetPath(targetPath);
			// An existing file at the resolved path is passed straight to onDownloadSuccess; no
			// request is made and the dialog is not shown.
			if (new File(targetPath).exists()) {
				processor.onDownloadSuccess(new File(targetPath));
			} else {
				// The percent dialog is shown only when it is the view actually passed in, not for
				// a caller-supplied progress view.
				if (showProgressDialog && mPercentDialog != null && progressView == mPercentDialog) {
					mPercentDialog.show();
				}
				String tempSavePath = createDownloadPath(targetPath);
				// Arguments are URL, temporary save path, params, autoResume true and the
				// processor's autoRename choice; the returned handler is kept so the stop button
				// can cancel it.
				mDownloadHandler = mHttpUtils.download(params.getServiceUrl(),
						tempSavePath,
						params,
						true,
						processor.isAutoRename(),
						processor);
			}
		}
	}
	
	/**
	 * 创建文件下载路径
	 * @param targetPath 目标保存路径 
	 * @return 下载时使用的临时路径
	 */
	public static String createDownloadPath(String targetPath) {
		String oldPath = targetPath;
		String newPath = null;
		// The file name's extension is replaced, so "/a.b/file.pdf" gives "/a.b/file.dltemp"; a
		// name without one gets the suffix appended, so "/a.b/file" gives "/a.b/file.dltemp".
		int dotIndex = oldPath.lastIndexOf(".");
		// With neither a dot nor a slash both indexes are -1, so "file" becomes "file.dltemp";
		// "file.pdf" has its dot at 4, above -1, and also becomes "file.dltemp".
		if (dotIndex > oldPath.lastIndexOf("/")) {
			String pathRemoveSuffix = oldPath.substring(0, dotIndex);
			newPath = pathRemoveSuffix + TEMP_DOWNLOAD_FILE_SUFFIX;
		} else {
			newPath = oldPath + TEMP_DOWNLOAD_FILE_SUFFIX;
		}
		return newPath;
	}

	/**
	 * 给提示框加按钮监听事件
	 */
	public void setDownloadDialogButtons() {
		// Both listeners read the fields when clicked, so they act on whichever download most
		// recently set mDownloadHandler and mDownloadProcessor.
		mPercentDialog.setPositiveButton("后台下载", new BaseDialog.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						mPercentDialog.dismiss();
						mDownloadProcessor.setDownloadBackground(true);
					}
		});

		mPercentDialog.setNegativeButton("停止下载", new BaseDialog.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog, View v) {
						// 如果mDownloadHandler不为null，且未取消说明正在下载中，可点击取消
						if (mDownloadHandler != null && !mDownloadHandler.isCancelled()) {
							mDownloadHandler.cancel();
						}
						// The dialog is dismissed whether or not a download was still running to
						// cancel.
						mPercentDialog.dismiss();
					}
		});
	}
	
	/**
	 * 上传文件至服务器
	 * @param params 服务访问参数
	 * @param processor 服务访问返回处理器
	 */
	public void uploadFile(AbsInvokeParams params, UploadResponseProcessor processor) {
		// Unlike downloads, this overload always builds and shows a dialog, whatever the progress
		// flag says, before the request starts.
		PercentProgressDiaog uploadTipDialog = new PercentProgressDiaog(mContext, "上传文件");
		uploadTipDialog.setPositiveButton("后台上传", new BaseDialog.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog, View v) {
					}
		}).setNegativeButton("取消上传", new BaseDialog.OnDialogButtonClickListener() {
					@Override
					public void onClick(Dialog dialog, View v) {
					}
		});
		uploadTipDialog.show();
		uploadFile(params, uploadTipDialog, processor);
	}
	
	public void uploadFile(AbsInvokeParams params, IProgressChangeView changeView, UploadResponseProcessor processor) {
		if (processor == null) {
			Log.i("HttpTask#uploadFile()", "参数【UploadResponseProcessor】不应为null");
		} else {
			if (changeView != null) {
				// The progress maximum is set from the request body's content length before
				// sending.
				changeView.initProgressMax(params.getEntity().getContentLength());
				processor.setChangeView(changeView);
			}
			mHttpUtils.send(HttpRequest.HttpMethod.POST, params.getServiceUrl(), params, processor);
		}
	}
	
	/**
	 * Blocks the calling thread for a POST and returns its stream, or null when any exception is
	 * thrown, which is only printed.
	 */
	public ResponseStream sendRequest(AbsInvokeParams params){
		ResponseStream responseStream = null;
		try{
			responseStream = mHttpUtils.sendSync(HttpRequest.HttpMethod.POST,
					params.getServiceUrl(),
					params);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return responseStream;
	}
	
	/**
	 * Runs syncDownloadUrlFile on a UniversalAsyncTask; callback runs in onPostExecute only after
	 * a complete copy, and nothing is called on failure.
	 */
	public void downloadUrlFile(String urlStr, String savePath,final Runnable callback) {
		UniversalAsyncTask asyncTask = new UniversalAsyncTask(null) {

			@Override
			protected Object doInBackground(Object... params) {
				// params[0] and params[1] are the URL and save path in the order passed to execute
				// below.
				return syncDownloadUrlFile(params[0].toString(), params[1].toString());
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				boolean success = (Boolean) result;
				if (success && callback != null) {
					callback.run();
				}
			}

		};
		asyncTask.execute(urlStr, savePath);
	}
	
	private boolean syncDownloadUrlFile(String urlStr, String savePath) {
		boolean success = false;
		boolean isConnected = false;
		HttpURLConnection urlConnection = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			// 构建url链接,URL含域名和端口
			URL url = new URL(urlStr);
			// 获得urlConnection连接对象
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			// Set only after connect() returns, so disconnect() is skipped for a connection that
			// never opened.
			isConnected = true;
			InputStream is = urlConnection.getInputStream();
			if (is != null) {
				// 获得下载内容的输入流
				bis = new BufferedInputStream(is);

				File saveFile = new File(savePath);
				File dirFile = saveFile.getParentFile();
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				// 获得保存文件的输出流
				bos = new BufferedOutputStream(new FileOutputStream(saveFile));
				// 每次读取的字节缓冲区
				byte[] bytes = new byte[2048];
				// 本次读取的字节数
				int len;
				// Copies in chunks of up to 2048 bytes until read returns -1 at end of stream.
				while ((len = bis.read(bytes)) != -1) {
					bos.write(bytes, 0, len);
				}
				// Reached only after the whole stream is written; any exception before this leaves
				// the result false.
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Cleanup disconnects first, then closes the output stream and, through the inner
				// finally, the input stream even if closing the output throws; cleanup errors are
				// printed and do not change the result.
				if (urlConnection != null && isConnected) {
					urlConnection.disconnect();
				}
				try {
					if (bos != null) {
						bos.close();
					}
				} finally {
					if (bis != null) {
						bis.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}

/*
 * An xUtils file-download callback that reports progress to an optional IProgressChangeView and
 * moves the downloaded file to a target path. On success it calls onDownloadSuccess with that
 * path; on failure it shows an error when a context is set and then calls onDownloadFailure. In
 * background mode, progress updates and the error prompt are skipped, but onFinish is still sent
 * to the progress view on both outcomes.
 */
package com.fenrito.android.platform.http;

import android.content.Context;
import android.os.Environment;

import com.fenrito.android.platform.http.impl.IProgressChangeView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 基于xUtils封装的文件下载结果处理类
 */
public abstract class DownloadResponseProcessor extends RequestCallBack<File> {
	/**
	 * Must be set before the download succeeds. A null path makes new File throw in
	 * resolveTargetPath.
	 */
	private String mTargetPath;
	private Context mContext;
	private IProgressChangeView mProgressView;
	/**
	 * Can be switched during a download. It takes effect from the next onLoading or onFailure
	 * call.
	 */
	private boolean mDownloadBackground = false;

	/**
	 * 设置文件存储的目标路径（相对路径存于外部存储根目录下）
	 * @param targetPath 目标路径
	 */
	public void setTargetPath(String targetPath) {
		this.mTargetPath = targetPath;
	}

	/**
	 * 设置上下文，下载出错时用于弹出错误提示
	 * @param context 上下文
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置下载进度视图
	 * @param progressView 进度视图
	 */
	public void setProgressView(IProgressChangeView progressView) {
		this.mProgressView = progressView;
	}

	/**
	 * 下载时是否按服务端文件名自动重命名
	 * @return false
	 */
	public boolean isAutoRename() {
		return false;
	}

	/**
	 * 设置是否转入后台下载（后台下载不再提示进度和错误）
	 * @param background 是否后台下载
	 */
	public void setDownloadBackground(boolean background) {
		this.mDownloadBackground = background;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mProgressView != null) {
			// 0 is passed because the size is not known yet. PercentProgressDiaog ignores the
			// value and only resets to zero.
			mProgressView.initProgressMax(0);
		}
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		if (mProgressView != null && !mDownloadBackground) {
			// Done in long arithmetic, so large files do not overflow. For example, 512 of 2048
			// bytes gives 25. An unknown total of 0 or less gives 0.
			int percent = total > 0 ? (int) (current * 100 / total) : 0;
			mProgressView.onProgressChanged(total, current, percent);
		}
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		// Progress is finished before the file is moved, so the progress view closes even if
		// onDownloadSuccess takes time.
		finishProgress();
		// 临时文件(.dltemp)转为目标文件
		File targetFile = new File(resolveTargetPath(mTargetPath));
		responseInfo.result.renameTo(targetFile);
		onDownloadSuccess(targetFile);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		finishProgress();
		// The error prompt needs a context and foreground mode, but onDownloadFailure is called
		// either way.
		if (mContext != null && !mDownloadBackground) {
			new ResponseErrorProcessor(mContext).process(error);
		}
		onDownloadFailure(error);
	}

	private void finishProgress() {
		if (mProgressView != null) {
			mProgressView.onFinish();
		}
	}

	/**
	 * 相对路径补全为外部存储下的绝对路径（HttpTask也用它）
	 */
	static String resolveTargetPath(String targetPath) {
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		// Example: "apk/a.apk" becomes the external storage root plus "/apk/a.apk", while an
		// absolute path such as "/data/x" is returned unchanged.
		if (!new File(targetPath).isAbsolute()) {
			targetPath = sdcardPath + targetPath;
		}
		return targetPath;
	}

	/**
	 * 下载成功
	 * @param downloadFile 下载得到的文件
	 */
	public abstract void onDownloadSuccess(File downloadFile);

	/**
	 * 下载失败
	 * @param error 异常
	 */
	public abstract void onDownloadFailure(HttpException error);
}

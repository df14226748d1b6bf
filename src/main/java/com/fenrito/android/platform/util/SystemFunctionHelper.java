/*
 * Launches the camera to take a photo, passing the target file as a file URI so the image is
 * written there; the result returns to the activity's onActivityResult with the given request
 * code.
 */
package com.fenrito.android.platform.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 调用系统功能（相机等）
 */
public class SystemFunctionHelper {

	/**
	 * 启动相机拍照，照片保存到指定路径
	 * @param activity 接收结果的界面
	 * @param requestCode 请求码
	 * @param path 照片保存路径
	 */
	public static void startupCameraWithPath(Activity activity, int requestCode, String path) {
		File file = new File(path);
		// Creates the parent directories first so the camera app has somewhere to write the file.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
	}
}

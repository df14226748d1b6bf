// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project:
// shows a local image file in an ImageView, decoded on the calling thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public class BitmapUtils {
	private static final int MAX_SIDE = 1024;

	public BitmapUtils(Context context) {
	}

	/** Decodes the file at {@code localPath}, sampled so its longer side is at most 1024 px; nothing for a missing file. */
	public void display(ImageView view, String localPath) {
		if (view == null || localPath == null || !new File(localPath).isFile()) {
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(localPath, opts);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}

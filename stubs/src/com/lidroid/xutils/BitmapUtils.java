// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project:
// shows a local image file in an ImageView, decoded on the calling thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}

	/** Decodes the file at {@code localPath} into the view (empty for a missing or undecodable file). */
	public void display(ImageView view, String localPath) {
		view.setImageBitmap(BitmapFactory.decodeFile(localPath));
	}
}

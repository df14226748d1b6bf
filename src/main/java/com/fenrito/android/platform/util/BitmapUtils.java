/*
 * Draws a small grey right-pointing chevron, sized in dp, into a new bitmap that a list item can
 * show as its next-level indicator.
 */
package com.fenrito.android.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 位图工具类
 */
public class BitmapUtils {

	/**
	 * 绘制列表项右侧的“下一级”箭头（&gt;）
	 * @param context 上下文
	 * @return 箭头位图
	 */
	public static Bitmap drawItemNextIndicator(Context context) {
		int width = DimensionUtils.dip2Px(context, 8);
		int height = DimensionUtils.dip2Px(context, 14);
		// The stroke is never thinner than 1px, whatever dip2Px rounds 2dp to on the current
		// screen.
		float stroke = Math.max(1f, DimensionUtils.dip2Px(context, 2));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF999999);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// Every point is inset by half the stroke so the round caps and joins stay inside the
		// bitmap. Example at density 2: the bitmap is 16x28 px, the stroke is 4 and half is 2, so
		// the path runs (2,2) to (14,14) to (2,26).
		float half = stroke / 2;
		Path path = new Path();
		path.moveTo(half, half);
		path.lineTo(width - half, height / 2f);
		path.lineTo(half, height - half);
		canvas.drawPath(path, paint);
		return bitmap;
	}
}

/*
 * Handles common file tasks: taking a name from a path, building a view intent whose MIME type
 * comes from the extension, choosing an icon by extension, writing a string to a UTF-8 file, and
 * giving a base comparator for names. One private helper extracts the extension, and both the MIME
 * lookup and the icon lookup use it, so both see the same lower-case value without the dot. The
 * MIME lookup asks the platform MimeTypeMap first and falls back to the static table only when the
 * platform has no entry.
 */
package com.fenrito.android.platform.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.fenrito.android.platform.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件工具类
 */
public class FileUtils {
	/** 系统未登记时使用的常见MIME类型 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		// These entries are consulted only after MimeTypeMap returns null. Keys must be lower-case
		// and have no dot, because that is the form getExtension produces.
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("doc", "application/msword");
		MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("xls", "application/vnd.ms-excel");
		MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("bmp", "image/bmp");
		MIME_TYPES.put("gif", "image/gif");
	}

	/**
	 * 从路径中解析文件名
	 * @param path 文件路径
	 * @return 文件名
	 */
	public static String parseFileName(String path) {
		// Delegates to StringUtils, which returns null for a null path and otherwise the text
		// after the last '/'. For example, "/a/b.pdf" gives "b.pdf".
		return StringUtils.parseFileName(path);
	}

	/**
	 * 生成打开文件的Intent（按扩展名确定MIME类型）
	 * @param path 文件路径
	 * @return ACTION_VIEW的Intent
	 */
	public static Intent openFile(String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		return intent;
	}

	/**
	 * 按扩展名获取MIME类型
	 */
	private static String getMimeType(String name) {
		String ext = getExtension(name);
		String type = null;
		if (!TextUtils.isEmpty(ext)) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null) {
				type = MIME_TYPES.get(ext);
			}
		}
		return type == null ? "*/*" : type;
	}

	/**
	 * 取小写扩展名（不含点）
	 */
	private static String getExtension(String name) {
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, so "/a.b/file" has no extension.
		// "archive.tar.gz" gives "gz", and "notes." gives "".
		if (dot < 0 || dot < name.lastIndexOf('/')) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.US);
	}

	/**
	 * 按扩展名获取文件图标
	 * @param context 上下文
	 * @param name 文件名
	 * @return 图标资源id
	 */
	public static int getFileIconId(Context context, String name) {
		String ext = getExtension(name);
		// These are the same lower-case extensions as the image entries in the MIME table, so
		// "PHOTO.JPG" also gets the image icon. Any extension other than these and pdf gets the
		// unknown icon.
		if ("png".equals(ext) || "jpg".equals(ext) || "jpeg".equals(ext)
				|| "bmp".equals(ext) || "gif".equals(ext)) {
			return R.drawable.libicon_file_png_jpg_bmp_gif_jpeg;
		} else if ("pdf".equals(ext)) {
			return R.drawable.libicon_file_pdf;
		}
		return R.drawable.libicon_file_unknown;
	}

	/**
	 * 以UTF-8写入内容创建文件（目录不存在时创建）
	 * @param dir 目录
	 * @param name 文件名
	 * @param content 内容
	 * @return 创建的文件
	 * @throws IOException 写入失败
	 */
	public static File createFileByContent(String dir, String name, String content) throws IOException {
		File dirFile = new File(dir);
		// If the directory cannot be created, the FileOutputStream below throws
		// FileNotFoundException, which is an IOException. An existing file with the same name is
		// overwritten.
		dirFile.mkdirs();
		File file = new File(dirFile, name);
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(content);
		} finally {
			// Closing in finally releases the stream even when write throws. Closing also flushes
			// the encoder, so the content is complete on disk only after this call.
			writer.close();
		}
		return file;
	}

	/**
	 * 按名称字母顺序排序（忽略大小写，空值排在最后）
	 * @param <T> 排序对象类型
	 */
	public abstract static class LetterOrder<T> implements Comparator<T> {

		/**
		 * 比较名称
		 * @param lhs 名称一
		 * @param rhs 名称二
		 * @return 比较结果
		 */
		protected int compareName(String lhs, String rhs) {
			// Nulls sort after every name, and two nulls compare as equal. For example, ["b",
			// null, "A"] sorts to ["A", "b", null].
			if (lhs == null) {
				return rhs == null ? 0 : 1;
			}
			if (rhs == null) {
				return -1;
			}
			return lhs.compareToIgnoreCase(rhs);
		}
	}
}

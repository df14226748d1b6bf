/*
 * Runs raw SQL on a DbUtils database and turns the result rows into JSON. Each row becomes a
 * JSONObject keyed by upper-case column name with string values. Errors are printed and null is
 * returned rather than thrown.
 */
package com.fenrito.android.platform.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 以SQL语句查询数据库，结果转为JSON
 */
public class SQLiteDao {
	private DbUtils mDbUtils;

	/**
	 * 构造函数
	 * @param dbUtils 数据库操作对象
	 */
	public SQLiteDao(DbUtils dbUtils) {
		this.mDbUtils = dbUtils;
	}

	/**
	 * 构造函数
	 * @param dbName 数据库名称，为空时使用应用数据库
	 */
	public SQLiteDao(String dbName) {
		// An empty name uses the app database. Any other name opens that database with the context
		// stored by DbHelper.initContext, which must have been called first.
		this.mDbUtils = TextUtils.isEmpty(dbName) ? DbHelper.getDbUtils()
				: DbUtils.create(DbHelper.getContext(), dbName);
	}

	/**
	 * 查询多行数据
	 * @param sql 查询语句
	 * @param selectionArgs 语句中?的参数值
	 * @return 每行一个以列名为键的JSONObject，出错返回null
	 */
	public JSONArray getListValue(String sql, String... selectionArgs) {
		Cursor cursor = null;
		try {
			// selectionArgs fill the ? placeholders in order. With no varargs it is an empty
			// array.
			cursor = mDbUtils.getDatabase().rawQuery(sql, selectionArgs);
			JSONArray rows = new JSONArray();
			while (cursor.moveToNext()) {
				rows.put(readRow(cursor));
			}
			// A query with no rows gives an empty array, while an error gives null, so callers can
			// tell the two apart.
			return rows;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 查询单行数据
	 * @param sql 查询语句
	 * @return 第一行数据，无数据或出错返回null
	 */
	public JSONObject getSingleValue(String sql) {
		Cursor cursor = null;
		try {
			cursor = mDbUtils.getDatabase().rawQuery(sql, null);
			// Only the first row is read, and any further rows are ignored.
			if (cursor.moveToFirst()) {
				return readRow(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 读取当前行，列名转为大写作为键（SQLite返回建表时的列名，调用方按大写读取），空值的列不写入
	 */
	private static JSONObject readRow(Cursor cursor) throws JSONException {
		JSONObject row = new JSONObject();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			// Locale.ROOT keeps the upper-casing the same on every device language. Every value is
			// read as a string, and two columns whose names differ only by case share one key, so
			// the later one wins.
			row.put(cursor.getColumnName(i).toUpperCase(Locale.ROOT), cursor.getString(i));
		}
		return row;
	}
}

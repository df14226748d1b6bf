package com.alrolix.supervise.gty.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenrito.android.platform.db.DbHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同步文件解析器
 * Reads one section of a sync answer, as SyncResponseProcessor wrote it, and saves its rows into
 * the app database. The first non-empty line is the table name. In the JSON form every further
 * line is one row as a JSON object keyed by column; in the plain form the second line holds the
 * tab-separated column names and every further line one tab-separated row.
 * Rows replace the local row with the same key. Only columns the local table has are written, and
 * a table that does not exist locally is skipped. All rows of a file are saved in one transaction,
 * so a malformed line leaves the table as it was.
 */
public class SyncFileParser {

    private static final String FIELD_SEPARATOR = "\t";

    private String mTableName = "";

    /**
     * 解析JSON格式的同步文件
     *
     * @return true when the file was read and every row saved
     */
    public boolean parseJsonFile(File file) {
        return parseFile(file, true);
    }

    /**
     * 解析制表符分隔格式的同步文件
     *
     * @return true when the file was read and every row saved
     */
    public boolean parse(File file) {
        return parseFile(file, false);
    }

    /**
     * 获取解析的表名, "" when the file named no table
     */
    public String getTableName() {
        return mTableName;
    }

    private boolean parseFile(File file, boolean isJson) {
        mTableName = "";
        BufferedReader reader = null;
        SQLiteDatabase db = null;
        boolean inTransaction = false;
        try {
            // Read with the platform charset, the one SyncResponseProcessor wrote the file with.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            // 第一行为表名
            while ((line = reader.readLine()) != null && TextUtils.isEmpty(line.trim())) {
            }
            if (line == null) {
                // An empty section carries no table.
                return true;
            }
            String tableName = line.trim();
            // Interned as the names DataSyncManager marks, which it finds by identity.
            mTableName = tableName.intern();
            db = DbHelper.getDbUtils().getDatabase();
            // Local column names keyed by their upper case, since SQLite names ignore case.
            Map<String, String> localColumns = readLocalColumns(db, tableName);
            if (localColumns.isEmpty()) {
                // 本地无此表,忽略数据
                return true;
            }
            db.beginTransaction();
            inTransaction = true;
            if (isJson) {
                while ((line = reader.readLine()) != null) {
                    if (TextUtils.isEmpty(line.trim())) {
                        continue;
                    }
                    JSONObject row = new JSONObject(line);
                    List<String> columns = new ArrayList<String>();
                    List<Object> values = new ArrayList<Object>();
                    Iterator<String> keys = row.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String column = localColumns.get(key.toUpperCase(Locale.US));
                        if (column != null) {
                            columns.add(column);
                            values.add(row.get(key));
                        }
                    }
                    saveRow(db, tableName, columns, values);
                }
            } else {
                // 第二行为列名
                while ((line = reader.readLine()) != null && TextUtils.isEmpty(line.trim())) {
                }
                if (line != null) {
                    String[] names = line.split(FIELD_SEPARATOR, -1);
                    // Local column of each field position, null for fields the table lacks.
                    String[] fieldColumns = new String[names.length];
                    for (int i = 0; i < names.length; i++) {
                        fieldColumns[i] = localColumns.get(names[i].trim().toUpperCase(Locale.US));
                    }
                    while ((line = reader.readLine()) != null) {
                        if (TextUtils.isEmpty(line.trim())) {
                            continue;
                        }
                        String[] fields = line.split(FIELD_SEPARATOR, -1);
                        if (fields.length != names.length) {
                            // 数据列数与列名不符
                            return false;
                        }
                        List<String> columns = new ArrayList<String>();
                        List<Object> values = new ArrayList<Object>();
                        for (int i = 0; i < fields.length; i++) {
                            if (fieldColumns[i] != null) {
                                columns.add(fieldColumns[i]);
                                // The plain form cannot tell null from empty: empty is null.
                                values.add(fields[i].length() == 0 ? null : fields[i]);
                            }
                        }
                        saveRow(db, tableName, columns, values);
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inTransaction) {
                db.endTransaction();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取本地表的列名, empty when the table does not exist
     */
    private Map<String, String> readLocalColumns(SQLiteDatabase db, String tableName) {
        Map<String, String> columns = new HashMap<String, String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                String name = cursor.getString(nameIndex);
                columns.put(name.toUpperCase(Locale.US), name);
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    /**
     * 插入或替换一行数据
     */
    private void saveRow(SQLiteDatabase db, String tableName, List<String> columns, List<Object> values) {
        if (columns.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ");
        StringBuilder marks = new StringBuilder();
        sql.append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(',');
                marks.append(',');
            }
            sql.append('"').append(columns.get(i)).append('"');
            marks.append('?');
            // JSON null is bound as SQL NULL; numbers and text as their text
            Object value = values.get(i);
            values.set(i, value == null || value == JSONObject.NULL ? null : value.toString());
        }
        sql.append(") VALUES (").append(marks).append(')');
        db.execSQL(sql.toString(), values.toArray());
    }
}

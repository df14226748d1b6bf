// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project:
// entity storage over Android's SQLiteDatabase, values always bound as '?' arguments.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DbUtils {
	private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** Opens (or creates) the app database {@code dbName}; one open instance per database file, as xUtils keeps them. */
	public static synchronized DbUtils create(Context ctx, String dbName) {
		String path = ctx.getDatabasePath(dbName).getPath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		return tableExists(table(entityType).tableName);
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		Table t = table(entityType);
		List<String> defs = new ArrayList<String>();
		for (Column c : t.columnMap.values()) {
			String key = c != t.id ? "" : c.isAutoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
			defs.add(q(c.getColumnName()) + " " + c.getColumnDbType() + key);
		}
		execUpdate("CREATE TABLE IF NOT EXISTS " + q(t.tableName) + " (" + String.join(", ", defs) + ")", new Object[0]);
	}

	public void dropTable(Class<?> entityType) throws DbException {
		execUpdate("DROP TABLE IF EXISTS " + q(table(entityType).tableName), new Object[0]);
	}

	/** Inserts the entity; an autoincrement key is filled back into it. */
	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		insert(entity, "INSERT");
	}

	/** Inserts or replaces by key; an autoincrement key of 0 inserts a new row. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table t = table(entity.getClass());
		boolean isNew = t.id.isAutoIncrement() && (Integer) t.id.getColumnValue(entity) == 0;
		createTableIfNotExist(entity.getClass());
		insert(entity, isNew ? "INSERT" : "INSERT OR REPLACE");
	}

	/** Updates the named columns of the row with the entity's key. */
	public void update(Object entity, String... columnNames) throws DbException {
		Table t = table(entity.getClass());
		List<String> sets = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (String name : columnNames) {
			sets.add(q(name) + " = ?");
			args.add(t.columnMap.get(name).getColumnValue(entity));
		}
		args.add(t.id.getColumnValue(entity));
		execUpdate("UPDATE " + q(t.tableName) + " SET " + String.join(", ", sets) + " WHERE " + q(t.id.getColumnName()) + " = ?",
				args.toArray());
	}

	/** Deletes the rows matching {@code where}; nothing when the table is missing. */
	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		Table t = table(entityType);
		if (tableExists(t.tableName)) {
			execUpdate("DELETE FROM " + q(t.tableName) + " WHERE " + where, where.getBindArgs());
		}
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		Table t = table(entityType);
		if (tableExists(t.tableName)) {
			execUpdate("DELETE FROM " + q(t.tableName) + " WHERE " + q(t.id.getColumnName()) + " = ?", new Object[] { idValue });
		}
	}

	/** The first matching entity, or null (also when the table is missing). */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : (T) list.get(0);
	}

	/** The matching entities; an empty list when none or when the table is missing. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, "");
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public long count(Class<?> entityType) throws DbException {
		Table t = table(entityType);
		if (!tableExists(t.tableName)) {
			return 0;
		}
		Cursor c = execQuery(new SqlInfo("SELECT COUNT(*) FROM " + q(t.tableName)));
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	/** Runs a query; the caller closes the cursor. */
	public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
		Object[] args = sqlInfo.getBindArgs();
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = String.valueOf(dbValue(args[i]));
		}
		try {
			return database.rawQuery(sqlInfo.getSql(), strings);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void close() {
		database.close();
	}

	private static Table table(Class<?> entityType) {
		return Table.get(null, entityType);
	}

	private boolean tableExists(String tableName) throws DbException {
		Cursor c = execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", tableName));
		try {
			c.moveToFirst();
			return c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	private void insert(Object entity, String verb) throws DbException {
		Table t = table(entity.getClass());
		boolean newKey = verb.equals("INSERT") && t.id.isAutoIncrement();
		List<String> names = new ArrayList<String>();
		List<String> marks = new ArrayList<String>();
		List<Object> args = new ArrayList<Object>();
		for (Column c : t.columnMap.values()) {
			if (c != t.id || !newKey) {
				names.add(q(c.getColumnName()));
				marks.add("?");
				args.add(c.getColumnValue(entity));
			}
		}
		String sql = verb + " INTO " + q(t.tableName) + " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", marks) + ")";
		try {
			SQLiteStatement st = compile(sql, args.toArray());
			try {
				long rowId = st.executeInsert();
				if (newKey) {
					t.id.setAutoIncrementId(entity, rowId);
				}
			} finally {
				st.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private List<Object> query(Selector selector, String limit) throws DbException {
		List<Object> result = new ArrayList<Object>();
		Table t = table(selector.getEntityType());
		if (!tableExists(t.tableName)) {
			return result;
		}
		Cursor c = execQuery(new SqlInfo(selector.toString() + limit, selector.getBindArgs()));
		try {
			while (c.moveToNext()) {
				Object entity = selector.getEntityType().getDeclaredConstructor().newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					Column col = t.columnMap.get(c.getColumnName(i));
					if (col != null) {
						col.setValue2Entity(entity, c, i);
					}
				}
				result.add(entity);
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new DbException(e);
		} finally {
			c.close();
		}
		return result;
	}

	private void execUpdate(String sql, Object[] args) throws DbException {
		try {
			SQLiteStatement st = compile(sql, args);
			try {
				st.execute();
			} finally {
				st.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** A statement with its arguments bound: null, numbers (booleans as 1/0, Dates as milliseconds) or text. */
	private SQLiteStatement compile(String sql, Object[] args) {
		SQLiteStatement st = database.compileStatement(sql);
		for (int i = 0; i < args.length; i++) {
			Object v = dbValue(args[i]);
			if (v == null) {
				st.bindNull(i + 1);
			} else if (v instanceof Number) {
				st.bindLong(i + 1, ((Number) v).longValue());
			} else {
				st.bindString(i + 1, v.toString());
			}
		}
		return st;
	}

	/** The stored form of a value: booleans as 1/0, Dates as milliseconds. */
	private static Object dbValue(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		return v instanceof Date ? ((Date) v).getTime() : v;
	}

	private static String q(String name) {
		return '"' + name + '"';
	}
}

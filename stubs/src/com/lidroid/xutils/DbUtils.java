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

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbUtils {
	private static final HashMap<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final String path;
	private final SQLiteDatabase database;

	private DbUtils(String path, SQLiteDatabase database) {
		this.path = path;
		this.database = database;
	}

	/** Opens (or creates) the app database {@code dbName}; one instance per open database file. */
	public static DbUtils create(Context ctx, String dbName) {
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		String path = app.getDatabasePath(dbName).getAbsolutePath();
		synchronized (INSTANCES) {
			DbUtils db = INSTANCES.get(path);
			if (db == null || !db.database.isOpen()) {
				db = new DbUtils(path, app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
				INSTANCES.put(path, db);
			}
			return db;
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		return tableExists(table(entityType).tableName);
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		Table t = table(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(t.tableName)).append(" (");
		boolean first = true;
		for (Column c : t.columnMap.values()) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(q(c.getColumnName())).append(' ').append(c.getColumnDbType());
			if (c == t.id) {
				sql.append(c.isAutoIncrement() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		exec(sql.toString());
	}

	public void dropTable(Class<?> entityType) throws DbException {
		exec("DROP TABLE IF EXISTS " + q(table(entityType).tableName));
	}

	/** Inserts the entity; an autoincrement key is filled back into it. */
	public void save(Object entity) throws DbException {
		createTableIfNotExist(entity.getClass());
		insert(entity, "INSERT", false);
	}

	/** Inserts or replaces by primary key; an autoincrement key of 0 inserts a new row. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table t = table(entity.getClass());
		createTableIfNotExist(entity.getClass());
		if (t.id != null && t.id.isAutoIncrement() && isZero(t.id.getColumnValue(entity))) {
			insert(entity, "INSERT", false);
		} else {
			insert(entity, "INSERT OR REPLACE", true);
		}
	}

	/** Updates the named columns (all non-key columns when none are named) of the row with the entity's key. */
	public void update(Object entity, String... columnNames) throws DbException {
		Table t = table(entity.getClass());
		if (t.id == null) {
			throw new DbException("no id column in " + t.tableName);
		}
		List<Column> cols = new ArrayList<Column>();
		for (Column c : t.columnMap.values()) {
			if (c == t.id) {
				continue;
			}
			boolean wanted = columnNames == null || columnNames.length == 0;
			for (int i = 0; !wanted && i < columnNames.length; i++) {
				wanted = c.getColumnName().equalsIgnoreCase(columnNames[i]);
			}
			if (wanted) {
				cols.add(c);
			}
		}
		if (cols.isEmpty()) {
			return;
		}
		StringBuilder sql = new StringBuilder("UPDATE ").append(q(t.tableName)).append(" SET ");
		List<Object> args = new ArrayList<Object>();
		for (int i = 0; i < cols.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(q(cols.get(i).getColumnName())).append(" = ?");
			args.add(cols.get(i).getColumnDbValue(entity));
		}
		sql.append(" WHERE ").append(q(t.id.getColumnName())).append(" = ?");
		args.add(t.id.getColumnDbValue(entity));
		execUpdate(sql.toString(), args.toArray());
	}

	/** Deletes the rows matching {@code where} (all rows when null); nothing when the table is missing. */
	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		Table t = table(entityType);
		if (!tableExists(t.tableName)) {
			return;
		}
		String sql = "DELETE FROM " + q(t.tableName);
		Object[] args = new Object[0];
		if (where != null && where.toString().length() > 0) {
			sql += " WHERE " + where;
			args = where.getBindArgs();
		}
		execUpdate(sql, args);
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		Table t = table(entityType);
		if (t.id == null) {
			throw new DbException("no id column in " + t.tableName);
		}
		if (!tableExists(t.tableName)) {
			return;
		}
		execUpdate("DELETE FROM " + q(t.tableName) + " WHERE " + q(t.id.getColumnName()) + " = ?", new Object[] { idValue });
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
		Cursor c = rawQuery("SELECT COUNT(*) FROM " + q(t.tableName), null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Runs a query; the caller closes the cursor. */
	public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
		return rawQuery(sqlInfo.getSql(), toStrings(sqlInfo.getBindArgs()));
	}

	public void close() {
		synchronized (INSTANCES) {
			if (INSTANCES.get(path) == this) {
				INSTANCES.remove(path);
			}
		}
		database.close();
	}

	private Table table(Class<?> entityType) {
		return Table.get(this, entityType);
	}

	private boolean tableExists(String tableName) throws DbException {
		Cursor c = rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tableName });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	private void insert(Object entity, String verb, boolean withAutoId) throws DbException {
		Table t = table(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Column c : t.columnMap.values()) {
			if (c == t.id && c.isAutoIncrement() && !withAutoId) {
				continue;
			}
			names.append(names.length() == 0 ? "" : ", ").append(q(c.getColumnName()));
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(c.getColumnDbValue(entity));
		}
		String sql = names.length() == 0
				? verb + " INTO " + q(t.tableName) + " DEFAULT VALUES"
				: verb + " INTO " + q(t.tableName) + " (" + names + ") VALUES (" + marks + ")";
		try {
			SQLiteStatement st = database.compileStatement(sql);
			try {
				bind(st, args.toArray());
				long rowId = st.executeInsert();
				if (rowId == -1) {
					throw new DbException("insert failed: " + sql);
				}
				if (t.id != null && t.id.isAutoIncrement() && !withAutoId) {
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
		Class<?> type = selector.getEntityType();
		Table t = table(type);
		if (!tableExists(t.tableName)) {
			return result;
		}
		Cursor c = rawQuery(selector.toString() + limit, toStrings(selector.getBindArgs()));
		try {
			String[] names = c.getColumnNames();
			Column[] cols = new Column[names.length];
			for (int i = 0; i < names.length; i++) {
				for (Column col : t.columnMap.values()) {
					if (col.getColumnName().equalsIgnoreCase(names[i])) {
						cols[i] = col;
						break;
					}
				}
			}
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				Object entity = ctor.newInstance();
				for (int i = 0; i < cols.length; i++) {
					if (cols[i] != null) {
						cols[i].setValue2Entity(entity, c, i);
					}
				}
				result.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			c.close();
		}
		return result;
	}

	private Cursor rawQuery(String sql, String[] args) throws DbException {
		try {
			return database.rawQuery(sql, args);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void exec(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void execUpdate(String sql, Object[] args) throws DbException {
		try {
			SQLiteStatement st = database.compileStatement(sql);
			try {
				bind(st, args);
				st.executeUpdateDelete();
			} finally {
				st.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static void bind(SQLiteStatement st, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			Object v = args[i];
			if (v instanceof Boolean) {
				v = ((Boolean) v) ? 1L : 0L;
			} else if (v instanceof java.util.Date) {
				v = ((java.util.Date) v).getTime();
			}
			if (v == null) {
				st.bindNull(i + 1);
			} else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
				st.bindLong(i + 1, ((Number) v).longValue());
			} else if (v instanceof Float || v instanceof Double) {
				st.bindDouble(i + 1, ((Number) v).doubleValue());
			} else {
				st.bindString(i + 1, String.valueOf(v));
			}
		}
	}

	private static String[] toStrings(Object[] args) {
		if (args == null || args.length == 0) {
			return null;
		}
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object v = args[i];
			if (v instanceof Boolean) {
				v = ((Boolean) v) ? 1 : 0;
			} else if (v instanceof java.util.Date) {
				v = ((java.util.Date) v).getTime();
			}
			s[i] = v == null ? null : String.valueOf(v);
		}
		return s;
	}

	private static boolean isZero(Object v) {
		return v == null || ((Number) v).longValue() == 0;
	}

	private static String q(String name) {
		return '"' + name + '"';
	}
}

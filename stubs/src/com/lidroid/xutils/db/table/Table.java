// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mapping of an entity class: table name, key column and all columns.
 * A field maps under its @Column name, else its own name; @Transient, static and final fields are skipped.
 * The key is the @Id field, else a field named "id"; an int/long key is autoincremented.
 */
public class Table {
	private static final ConcurrentHashMap<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

	public final String tableName;
	/** The key column, null when the class has none. */
	public final Column id;
	/** Keyed by column name, includes the key; in field order. */
	public final HashMap<String, Column> columnMap = new LinkedHashMap<String, Column>();

	private Table(Class<?> entityType) {
		tableName = TableUtils.getTableName(entityType);
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		Column idColumn = null;
		Column namedId = null;
		for (Class<?> c : hierarchy) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| f.isAnnotationPresent(Transient.class) || !Column.isSupported(f.getType())) {
					continue;
				}
				com.lidroid.xutils.db.annotation.Column ann = f.getAnnotation(com.lidroid.xutils.db.annotation.Column.class);
				String name = ann != null && ann.column().trim().length() > 0 ? ann.column().trim() : f.getName();
				Column col = new Column(f, name);
				columnMap.put(name, col);
				if (f.isAnnotationPresent(Id.class) && idColumn == null) {
					idColumn = col;
				} else if ("id".equals(f.getName()) && namedId == null) {
					namedId = col;
				}
			}
		}
		id = idColumn != null ? idColumn : namedId;
		if (id != null) {
			id.setAutoIncrement(Column.isInteger(id.getFieldType()));
		}
	}

	public static Table get(DbUtils db, Class<?> entityType) {
		Table t = TABLES.get(entityType);
		if (t == null) {
			t = new Table(entityType);
			TABLES.put(entityType, t);
		}
		return t;
	}
}

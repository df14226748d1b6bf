// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The mapping of an entity class: table name, key column and all columns.
 * A field maps under its @Column name, else its own name; static and @Transient fields are skipped.
 * The key is the @Id field.
 */
public class Table {
	private static final ConcurrentHashMap<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

	public final String tableName;
	public final Column id;
	/** Keyed by column name, includes the key; in field order. */
	public final HashMap<String, Column> columnMap = new LinkedHashMap<String, Column>();

	private Table(Class<?> entityType) {
		tableName = TableUtils.getTableName(entityType);
		Column key = null;
		for (Field f : entityType.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)) {
				continue;
			}
			com.lidroid.xutils.db.annotation.Column ann = f.getAnnotation(com.lidroid.xutils.db.annotation.Column.class);
			String name = ann != null ? ann.column() : f.getName();
			Column col = new Column(f, name, f.isAnnotationPresent(Id.class));
			columnMap.put(name, col);
			if (f.isAnnotationPresent(Id.class)) {
				key = col;
			}
		}
		id = key;
	}

	public static Table get(DbUtils db, Class<?> entityType) {
		return TABLES.computeIfAbsent(entityType, Table::new);
	}
}

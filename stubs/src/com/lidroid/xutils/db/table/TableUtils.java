// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.table;

public class TableUtils {
	private TableUtils() {
	}

	/**
	 * The @Table name, else the class name with '.' replaced by '_'. The name is interned, as Android
	 * interns annotation strings: callers compare it by identity with literals (SparseArray.indexOfValue).
	 */
	public static String getTableName(Class<?> entityType) {
		com.lidroid.xutils.db.annotation.Table t = entityType.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
		return t != null ? t.name().intern() : entityType.getName().replace('.', '_');
	}
}

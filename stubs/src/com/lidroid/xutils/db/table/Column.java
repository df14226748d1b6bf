// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

/** One mapped field of an entity class: String, int, boolean (stored 1/0) or Date (stored as milliseconds). */
public class Column {
	private final Field field;
	private final String columnName;
	private final boolean autoIncrement;

	Column(Field field, String columnName, boolean isId) {
		this.field = field;
		this.columnName = columnName;
		this.autoIncrement = isId && field.getType() == int.class;
		field.setAccessible(true);
	}

	public String getColumnName() {
		return columnName;
	}

	public Object getColumnValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** TEXT for String, INTEGER for the others. */
	public String getColumnDbType() {
		return field.getType() == String.class ? "TEXT" : "INTEGER";
	}

	/** An int key: SQLite assigns it on insert. */
	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrementId(Object entity, long id) {
		set(entity, (int) id);
	}

	/** Sets the field from the cursor's column {@code index}; a NULL leaves a primitive field as it is. */
	public void setValue2Entity(Object entity, Cursor cursor, int index) {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				set(entity, null);
			}
		} else if (type == int.class) {
			set(entity, cursor.getInt(index));
		} else if (type == boolean.class) {
			set(entity, cursor.getLong(index) != 0);
		} else if (type == Date.class) {
			set(entity, new Date(cursor.getLong(index)));
		} else {
			set(entity, cursor.getString(index));
		}
	}

	private void set(Object entity, Object value) {
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}

// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

/** One mapped field of an entity class. */
public class Column {
	private final Field field;
	private final String columnName;
	private final Class<?> type;
	private boolean autoIncrement;

	Column(Field field, String columnName) {
		this.field = field;
		this.columnName = columnName;
		this.type = field.getType();
		field.setAccessible(true);
	}

	Class<?> getFieldType() {
		return type;
	}

	void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	/** Whether the types below can be stored. */
	static boolean isSupported(Class<?> t) {
		return t == String.class || isInteger(t) || isBoolean(t) || isReal(t) || Date.class.isAssignableFrom(t);
	}

	static boolean isInteger(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	private static boolean isBoolean(Class<?> t) {
		return t == boolean.class || t == Boolean.class;
	}

	private static boolean isReal(Class<?> t) {
		return t == float.class || t == Float.class || t == double.class || t == Double.class;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The raw field value of the entity. */
	public Object getColumnValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The value as stored: boolean as 1/0, Date as milliseconds. */
	public Object getColumnDbValue(Object entity) {
		Object v = getColumnValue(entity);
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		return v;
	}

	/** TEXT, INTEGER or REAL. */
	public String getColumnDbType() {
		if (type == String.class) {
			return "TEXT";
		}
		return isReal(type) ? "REAL" : "INTEGER";
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	/** Fills the generated key into an int/long id field. */
	public void setAutoIncrementId(Object entity, long id) {
		try {
			if (type == int.class || type == Integer.class) {
				field.set(entity, (int) id);
			} else {
				field.set(entity, id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Sets the field from the cursor's column {@code index}, converting back from the stored form. */
	public void setValue2Entity(Object entity, Cursor cursor, int index) {
		Object v = null;
		if (!cursor.isNull(index)) {
			boolean text = cursor.getType(index) == Cursor.FIELD_TYPE_STRING;
			if (type == String.class) {
				v = cursor.getString(index);
			} else if (type == int.class || type == Integer.class) {
				v = text ? (int) parseLong(cursor.getString(index)) : cursor.getInt(index);
			} else if (type == long.class || type == Long.class) {
				v = text ? parseLong(cursor.getString(index)) : cursor.getLong(index);
			} else if (isBoolean(type)) {
				if (text) {
					String s = cursor.getString(index).trim();
					v = "1".equals(s) || "true".equalsIgnoreCase(s);
				} else {
					v = cursor.getLong(index) != 0;
				}
			} else if (type == float.class || type == Float.class) {
				v = cursor.getFloat(index);
			} else if (type == double.class || type == Double.class) {
				v = cursor.getDouble(index);
			} else if (Date.class.isAssignableFrom(type)) {
				if (!text) {
					v = new Date(cursor.getLong(index));
				} else {
					try {
						v = new Date(Long.parseLong(cursor.getString(index).trim()));
					} catch (NumberFormatException e) {
						v = null;
					}
				}
			}
		}
		if (v == null && type.isPrimitive()) {
			return;
		}
		try {
			field.set(entity, v);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long parseLong(String s) {
		try {
			return (long) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

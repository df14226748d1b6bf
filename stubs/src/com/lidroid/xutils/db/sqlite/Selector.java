// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

/** Builds SELECT * FROM table [WHERE ...] [ORDER BY ...] with '?' arguments. */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector where(WhereBuilder wb) {
		// copied, so later and() calls leave the caller's builder untouched
		whereBuilder = new WhereBuilder().and(wb);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (whereBuilder == null) {
			return where(columnName, op, value);
		}
		whereBuilder.and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder wb) {
		if (whereBuilder == null) {
			return where(wb);
		}
		whereBuilder.and(wb);
		return this;
	}

	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(columnName);
		if (desc) {
			orderBy.append(" DESC");
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The statement with '?' placeholders; see {@link #getBindArgs()}. */
	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(TableUtils.getTableName(entityType)).append('"');
		if (whereBuilder != null && whereBuilder.toString().length() > 0) {
			sql.append(" WHERE ").append(whereBuilder);
		}
		return sql.append(orderBy).toString();
	}

	public Object[] getBindArgs() {
		return whereBuilder == null ? new Object[0] : whereBuilder.getBindArgs();
	}
}

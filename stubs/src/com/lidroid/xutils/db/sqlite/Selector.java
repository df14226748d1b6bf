// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

/** Builds SELECT * FROM table [WHERE ...] [ORDER BY ...] with '?' arguments; where and and both add an AND condition. */
public class Selector {
	private final Class<?> entityType;
	private final WhereBuilder whereBuilder = new WhereBuilder();
	private final StringBuilder orderBy = new StringBuilder();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder.and(columnName, op, value);
		return this;
	}

	public Selector where(WhereBuilder wb) {
		whereBuilder.and(wb);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		return where(columnName, op, value);
	}

	public Selector and(WhereBuilder wb) {
		return where(wb);
	}

	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(columnName).append(desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** The statement with '?' placeholders; see {@link #getBindArgs()}. */
	@Override
	public String toString() {
		String where = whereBuilder.toString();
		return "SELECT * FROM \"" + TableUtils.getTableName(entityType) + '"' + (where.isEmpty() ? "" : " WHERE " + where) + orderBy;
	}

	public Object[] getBindArgs() {
		return whereBuilder.getBindArgs();
	}
}

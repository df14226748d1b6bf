// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause whose conditions are joined with AND; values become '?' arguments. */
public class WhereBuilder {
	private final StringBuilder clause = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		append(columnName + " " + op + " ?");
		args.add(value);
		return this;
	}

	WhereBuilder and(WhereBuilder other) {
		if (other != null && other.clause.length() > 0) {
			append(other.clause.toString());
			args.addAll(other.args);
		}
		return this;
	}

	private void append(String cond) {
		clause.append(clause.length() == 0 ? "" : " AND ").append(cond);
	}

	/** The clause with '?' placeholders (without the WHERE keyword). */
	@Override
	public String toString() {
		return clause.toString();
	}

	public Object[] getBindArgs() {
		return args.toArray();
	}
}

// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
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
		String o = op.trim();
		String cond;
		if (value == null && "=".equals(o)) {
			cond = columnName + " IS NULL";
		} else if (value == null && ("!=".equals(o) || "<>".equals(o))) {
			cond = columnName + " IS NOT NULL";
		} else {
			cond = columnName + " " + o + " ?";
			args.add(toBindValue(value));
		}
		append(cond);
		return this;
	}

	WhereBuilder and(WhereBuilder other) {
		if (other != null && other.clause.length() > 0) {
			append("(" + other.clause + ")");
			args.addAll(other.args);
		}
		return this;
	}

	private void append(String cond) {
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		clause.append(cond);
	}

	/** The clause with '?' placeholders (without the WHERE keyword). */
	@Override
	public String toString() {
		return clause.toString();
	}

	public Object[] getBindArgs() {
		return args.toArray();
	}

	static Object toBindValue(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return value == null ? null : String.valueOf(value);
	}
}

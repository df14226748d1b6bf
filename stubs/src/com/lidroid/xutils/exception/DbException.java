// Small stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.exception;

/** A database operation failed. */
public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}

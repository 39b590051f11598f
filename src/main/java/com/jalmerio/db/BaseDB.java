package com.jalmerio.db;

import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Column readers shared by the databases. Dates are stored as fixed-width UTC text so that they
 * sort as text in the order of time.
 */
public abstract class BaseDB {

	protected static String getString(Cursor cursor, String column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	protected static int getInt(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

	protected static long getLong(Cursor cursor, String column) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(column));
	}

	/** Booleans are stored as the text "true" or "false". */
	protected static boolean getBoolean(Cursor cursor, String column) {
		return Boolean.parseBoolean(getString(cursor, column));
	}

	/** Null when the column is empty or unreadable. */
	protected static Date getDate(Cursor cursor, String column) {
		String value = getString(cursor, column);
		if (value == null) {
			return null;
		}
		try {
			return getDateFormatter().parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/** A new formatter on every call, as SimpleDateFormat is not thread-safe. */
	protected static DateFormat getDateFormatter() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}

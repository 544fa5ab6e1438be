/*
 * Base for line parsers that read pipe-split fields in sequence. matchTag picks a line by its tag,
 * keeps its fields and rewinds the cursor, and the typed getters then read one field each through
 * nextToken. Every getter logs its failure and returns null, so a missing or malformed field
 * becomes null instead of stopping the caller.
 */
package app.parsers;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.trading.ErrorLogger;

public abstract class LineParser {
	private String[] vis;
	/**
	 * Index of the next field to read; matchTag resets it to 0 for each accepted line.
	 */
	protected int pos = 0;

	protected Boolean getBoolean() {
		try {
			return nextToken().equalsIgnoreCase("True");
		} catch (Exception e) {
			ErrorLogger.logError(e);
			return null;
		}
	}

	protected Character getChar() {
		try {
			return nextToken().charAt(0);
		} catch (Exception e) {
			ErrorLogger.logError(e);
			return null;
		}
	}

	protected Date getDate() {
		SimpleDateFormat ss = new SimpleDateFormat("dd.MM.yyyy");
		try {
			return ss.parse(nextToken());
		} catch (Exception e) {
			ErrorLogger.logError(e);
			return null;
		}
	}

	protected Double getDouble() {
		try {
			// A comma is taken as the decimal separator, so "12,5" reads as 12.5.
			return Double.parseDouble(nextToken().replace(",", "."));
		} catch (Exception e) {
			ErrorLogger.logError(e);
			return null;
		}
	}

	protected Integer getInt() {
		try {
			return Integer.parseInt(nextToken());
		} catch (Exception e) {
			ErrorLogger.logError(e);
			return null;
		}
	}

	protected String nextToken() {
		try {
			return vis[pos++];
		} catch (Exception e) {
			ErrorLogger.logError(e);
			return null;
		}
	}

	public boolean matchTag(String[] fields, String tag) {
		try {
			if (fields[0].indexOf(tag) != -1) {
				vis = fields;
				// The tag is stripped so the first field can be read as a value. The caller's
				// array is changed in place.
				fields[0] = fields[0].replaceAll(tag, "");
				pos = 0;
				return true;
			}
			return false;
		} catch (Exception e) {
			ErrorLogger.logError(e);
			return false;
		}
	}

	public abstract Object parse(String[] lines);
}

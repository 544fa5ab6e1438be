/*
 * Base for response parsers; subclasses register LineParsers in the parsers map, keyed by request
 * code.
 */
package app.parsers;

import holder.ValueHolder;

import java.util.HashMap;

import org.w3c.dom.Document;

public abstract class ResponseParser {
	protected HashMap<String, LineParser> parsers = new HashMap<>();

	public abstract ValueHolder parse(String key, String resp, Document doc);
}

/*
 * Returns the code of a LocalizedItem, and null for any other value, including null.
 */
package app.trade.model2;

public class InstrumentCodes {
	
	public static final String codeOf(Object value) {
		if (value instanceof LocalizedItem) 
			return ((LocalizedItem)value).getCode();
		else
			return null;
	}

}

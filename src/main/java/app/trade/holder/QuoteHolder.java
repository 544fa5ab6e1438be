/*
 * Holds a symbol-keyed quote map, null until set, and a fixed ServiceResult created in the
 * constructor.
 */
package app.trade.holder;

import app.trade.model.NamedValue;
import app.trade.model.ServiceResult;

import java.util.HashMap;

public class QuoteHolder {
	
	/**
	 * Package-private, so classes in this package can read or replace the map directly. The getter
	 * returns this same map, so edits made through it change the holder.
	 */
	HashMap<String, NamedValue> quotesBySymbol;
	
	private ServiceResult details;
	
	public QuoteHolder() {
		super();
		this.details = new ServiceResult();
	}

	public HashMap<String, NamedValue> getQuotesBySymbol() {
		return quotesBySymbol;
	}
	
	public ServiceResult getDetails() {
		return details;
	}
	
	public void setQuotesBySymbol(HashMap<String, NamedValue> quotesBySymbol) {
		this.quotesBySymbol = quotesBySymbol;
	}

}

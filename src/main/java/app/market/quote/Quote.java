package app.market.quote;

import app.trade.model.TradeSession;

/**
 * A {@link TradeSession} with a symbol, an exchange and a {@code delayed} flag.
 */
public class Quote extends TradeSession {

	private String symbol;
	private String exchange;
	private boolean delayed;

	public boolean isDelayed() {
		return delayed;
	}

	@Override
	public String toString() {
		// Joins symbol, exchange and the inherited label with hyphens; a null part prints as
		// "null".
		return symbol + "-" + exchange + "-" + label;
	}
}

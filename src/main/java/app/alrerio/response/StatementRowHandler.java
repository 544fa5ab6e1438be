/*
 * Exposes a SymbolInfo as a six-column table row.
 */
package app.alrerio.response;

import app.trading.model.SymbolInfo;

public class StatementRowHandler extends SymbolInfo{
	@Override
	public Object[] toRow(int target) {
		return new Object[]{getIsin(),getSession(),getDecimals(),getLowLimit(),getTick(),getMaxPrice()};
	}
}

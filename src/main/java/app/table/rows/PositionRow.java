/*
 * Position shown as a four-column row: ISIN, minimum lot, maximum lot, name; nulls become blank.
 */
package app.table.rows;

import app.trading.model.SymbolInfo;

public class PositionRow extends SymbolInfo {
	@Override
	public Object[] toRow(int index) {
		return new Object[] { getIsin() == null ? "" : getIsin(), getMinLot() == null ? "" : getMinLot(), getMaxLot() == null ? "" : getMaxLot(), getName() == null ? "" : getName() };
	}
}

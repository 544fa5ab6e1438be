/*
 * Order shown as a 14-column table row. Null fields appear as empty strings, and so do a zero
 * quantity or zero avgPrice.
 */
package app.table.rows;

import app.trading.model.Order;

public class OrderRow extends Order {
	@Override
	public Object[] toFullRow(int index) {
		Object[] row = new Object[14];
		row[0] = (getRefCode() == null ? "" : getRefCode());
		row[1] = (getSide() == null ? "" : getSide().toString());
		// A zero quantity shows as blank rather than 0.
		row[2] = (getQuantity() == 0 ? "" : getQuantity());
		row[3] = (getExchangeRef() == null ? "" : getExchangeRef());
		row[4] = (getPrice() == null ? "" : getPrice());
		row[5] = (getMessage() == null ? "" : getMessage());
		row[6] = (getAvgPrice() == 0 ? "" : getAvgPrice());
		row[7] = (getDateText() == null ? "" : getDateText());
		row[8] = (getAccount() == null ? "" : getAccount());
		row[9] = (getCommission() == null ? "" : getCommission());
		row[10] = (getDescription() == null ? "" : getDescription());
		row[11] = (getId() == null ? "" : getId());
		row[12] = (getSymbol() == null ? "" : getSymbol());
		row[13] = (getValidity() == null ? "" : getValidity());
		return row;
	}
}

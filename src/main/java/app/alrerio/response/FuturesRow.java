package app.alrerio.response;

import app.trading.model.ExtendedOrder;

public class FuturesRow extends ExtendedOrder{
	// the row has ten columns; the last three stay empty
	@Override
	public Object[] toFullRow(int target) {
		return new Object[]{getRefCode(),
				getSide() == null ? "" : getSide().toString(),
				getPrice(),
				getQuantity(),
				getAvgPrice(),
				getFilledQuantity(),
				getOwnerCode(),
				null,
				null,
				null};
	}

}

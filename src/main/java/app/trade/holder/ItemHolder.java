/*
 * Carries an array of TradeSession items, null until setItems, plus a ServiceResult created at
 * construction. The getter returns the array itself, so callers share it.
 */
package app.trade.holder;

import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;

public class ItemHolder {
	
	private TradeSession[] items;
	
	private ServiceResult details;
	
	public ItemHolder() {
		super();
		this.details = new ServiceResult();
	}

	public TradeSession[] getItems() {
		return items;
	}
	
	public ServiceResult getDetails() {
		return details;
	}
	
	public void setItems(TradeSession[] items) {
		this.items = items;
	}
	
}

/*
 * Holds position rows and a balance table, set independently and each null until set, alongside a
 * ServiceResult made at construction. No setter exists for it, so getDetails always returns that
 * same instance.
 */
package app.trade.holder;

import app.trade.model.NamedValueTable;
import app.trade.model.PositionRow;
import app.trade.model.ServiceResult;

public class PositionHolder {
	
	private PositionRow[] positions;
	private NamedValueTable balance;
			
	private ServiceResult details;

	public PositionHolder() {
		super();
		this.details = new ServiceResult();
	}

	public NamedValueTable getBalance() {
		return balance;
	}

	public PositionRow[] getPositions() {
		return positions;
	}

	public ServiceResult getDetails() {
		return details;
	}
	
	public void setBalance(NamedValueTable balance) {
		this.balance = balance;
	}

	public void setPositions(PositionRow[] positions) {
		this.positions = positions;
	}

}

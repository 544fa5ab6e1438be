/*
 * Wraps a single ServiceResult created in the constructor and never replaced, as no setter exists.
 */
package app.trade.holder;

import app.trade.model.ServiceResult;

public class SimpleDetailsHolder {
	
	private ServiceResult details;
	
	public SimpleDetailsHolder() {
		super();
		this.details = new ServiceResult();
	}

	public ServiceResult getDetails() {
		return details;
	}

}

/*
 * Wraps one ServiceResult, created by the constructor and never replaced, since there is no
 * setter.
 */
package app.trade.holder;

import app.trade.model.ServiceResult;

public class DetailsHolder {
	
	private ServiceResult details;
	
	public DetailsHolder() {
		super();
		this.details = new ServiceResult();
	}

	public ServiceResult getDetails() {
		return details;
	}

}

/*
 * Pairs a value of type T, null until setValue is called, with a ServiceResult created at
 * construction that cannot be replaced.
 */
package app.trade.holder;

import app.trade.model.ServiceResult;

public class GenericHolder <T, X> {
	
	private T value;
	
	private ServiceResult details;
	
	public GenericHolder() {
		super();
		this.details = new ServiceResult();
	}

	public T getValue() {
		return value;
	}
	
	public ServiceResult getDetails() {
		return details;
	}
	
	public void setValue(T value) {
		this.value = value;
	}
	
}

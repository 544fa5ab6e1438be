/*
 * Holds an Order array, null until setOrders, and a ServiceResult. Unlike the simpler holders, the
 * ServiceResult made in the constructor can be swapped out.
 */
package app.trade.holder;

import app.trade.model.ServiceResult;
import app.trade.model2.Order;

public class OrderHolder {
	
	private Order[] orders;
	
	private ServiceResult details;
	
	public OrderHolder() {
		super();
		this.details = new ServiceResult();
	}
	
	public Order[] getOrders() {
		return orders;
	}
	
	public ServiceResult getDetails() {
		return details;
	}
	
	public void setOrders(Order[] orders) {
		this.orders = orders;
	}
	
	/**
	 * Replaces the constructor's ServiceResult, so getDetails returns whatever was passed here,
	 * null included.
	 */
	public void setDetails(ServiceResult details) {
		this.details = details;
	}
			
}

/*
 * Holds a portfolio table, null until setPortfolio, and a ServiceResult. The constructor creates
 * the ServiceResult, but setDetails may later replace it with another object or null.
 */
package app.trade.holder;

import app.trade.model.NamedValueTable;
import app.trade.model.ServiceResult;

public class PortfolioHolder {
	
	private NamedValueTable portfolio;
			
	private ServiceResult details;

	public PortfolioHolder() {
		super();
		this.details = new ServiceResult();
	}

	public NamedValueTable getPortfolio() {
		return portfolio;
	}

	public ServiceResult getDetails() {
		return details;
	}
	
	public void setPortfolio(NamedValueTable portfolio) {
		this.portfolio = portfolio;
	}

	public void setDetails(ServiceResult details) {
		this.details = details;
	}
	
}

/*
 * Collects the state of one trading session: account, branch, orders, positions, market rows and
 * display settings, each set and read independently through plain accessors. Nothing is derived or
 * validated here, so callers must fill each field themselves. Every setter stores the caller's
 * array reference directly, so later changes to that array show through the getters.
 */
package app.trade.model;

import app.trade.model2.Order;
import app.trade.model2.ShortSellingStatus;
import app.trading.model.EntryList;
import app.trading.model.SymbolInfo;

public class TradeSession
{
	/**
	 * Every object field below starts null and stays null until its setter runs; getters return
	 * the stored reference unchanged.
	 */
	private String symbolCode;
	protected String label;
	/**
	 * Defaults to 0; setMode accepts any int without a range check.
	 */
	private int mode = 0;

	private NamedValueTable resultTable;
	private String accountNo;
	/**
	 * allOrders, closedOrders and activeOrders are independent: setting allOrders does not refresh
	 * the other two, so each must be set separately.
	 */
	private Order[] allOrders;
	private Order[] closedOrders;
	private Order[] activeOrders;
	private String branch;
	private ShortSellingStatus[] markets;
	private PositionRow[] positions;
	/**
	 * Starts at 1; setPageSize stores any value, including zero or a negative number.
	 */
	private int pageSize = 1;
	
	private EntryList settings;
	
	/**
	 * These rows use the Order type from app.trading.model, written out in full because the simple
	 * name Order here means the imported app.trade.model2.Order.
	 */
	private app.trading.model.Order[] detailRows;
	private app.trading.model.Order[] extraRows;
	private app.trading.model.Order[] summaryRows;
	private app.trading.model.SymbolInfo[] details;
	private app.trading.model.ExtendedOrder[] queryTypes;
	
	/**
	 * Defaults to false until setActive(true) is called.
	 */
	private boolean active;
	
	public void setMarkets(ShortSellingStatus[] markets)
	{
		this.markets = markets;
	}
	
	public void setBranch(String branch)
	{
		this.branch = branch;
	}
	
	public void setPositions(PositionRow[] positions)
	{
		this.positions = positions;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}
	
	public void setActive(boolean active) 
	{
		this.active = active;
	}
	
	public void setSettings(EntryList settings) 
	{
		this.settings = settings;
	}
	
	public void setDetailRows(app.trading.model.Order[] detailRows) 
	{
		this.detailRows = detailRows;
	}
	
	public void setExtraRows(app.trading.model.Order[] extraRows) 
	{
		this.extraRows = extraRows;
	}
	
	public void setSummaryRows(app.trading.model.Order[] summaryRows) 
	{
		this.summaryRows = summaryRows;
	}
	
	public void setDetails(SymbolInfo[] details)
	{
		this.details = details;
	}
	
	public void setQueryTypes(app.trading.model.ExtendedOrder[] queryTypes)
	{
		this.queryTypes = queryTypes;
	}

	public String getSymbolCode()
	{
		return symbolCode;
	}
	
	public NamedValueTable getResultTable() 
	{
		return resultTable;
	}
	
	public String getAccountNo() 
	{
		return accountNo;
	}
	
	public Order[] getAllOrders() 
	{
		return allOrders;
	}
	
	public Order[] getActiveOrders()
	{
		return activeOrders;
	}
	
	public String getBranch()
	{
		return branch;
	}
	
	public Order[] getClosedOrders() 
	{
		return closedOrders;
	}
	
	public ShortSellingStatus[] getMarkets()
	{
		return markets;
	}

	public PositionRow[] getPositions() {
		return positions;
	}
	
	public String getLabel() 
	{
		return label;
	}
	
	public int getPageSize()
	{
		return pageSize;
	}
	
	public EntryList getSettings() 
	{
		return settings;
	}
	
	public app.trading.model.Order[] getDetailRows() 
	{
		return detailRows;
	}
	
	public app.trading.model.Order[] getExtraRows() 
	{
		return extraRows;
	}
	
	public app.trading.model.Order[] getSummaryRows() 
	{
		return summaryRows;
	}
	
	public app.trading.model.SymbolInfo[] getDetails()
	{
		return details;
	}
	
	public app.trading.model.ExtendedOrder[] getQueryTypes()
	{
		return queryTypes;
	}
	
	public boolean isActive() 
	{
		return active;
	}

	public void setSymbolCode(String symbolCode) {
		this.symbolCode = symbolCode;
	}

	public void setResultTable(NamedValueTable resultTable) {
		this.resultTable = resultTable;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public void setAllOrders(Order[] allOrders) {
		this.allOrders = allOrders;
	}

	public void setClosedOrders(Order[] closedOrders) {
		this.closedOrders=closedOrders;
	}

	public void setActiveOrders(Order[] activeOrders) {
		this.activeOrders=activeOrders;
	}

	public void setMode(int mode){
		this.mode=mode;
	}
	
	public int getMode(){
		return mode;
	}
}

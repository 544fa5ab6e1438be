/*
 * Holds one order's fields behind getters and setters, plus two static helpers that split or
 * filter order arrays by status, symbol, side and price. getDisplaySymbol prefers symbolOverride
 * over symbol and is what filterOrders matches on. toString formats whatever toRow returns; toRow
 * returns null here, so a plain Order prints as Object.toString, and subclasses such as OrderRow
 * supply the real columns. getDetail returns statusDetail while getDetailObject returns detail, so
 * the two getters read different fields.
 */
package app.trade.model2;

import app.instrument.ErrorMessages;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

/**
 * detail and statusDetail are separate Instrument fields with separate setters.
 */
public class Order
{
	/**
	 * Read by groupByStatus and by OrderRow.toRow; groupByStatus tolerates null, but
	 * OrderRow.toRow needs it set.
	 */
	private OrderStatus status;
	private Date settleDate;
	protected Date orderDate;
	private Date expiryDate;
	private NotifyType notifyType;
	private OrderSide side;
	private Branch branch;
	private String symbol;
	protected double remainingQuantity;
	private double commission;
	protected double stopPrice;
	private String comment;
	private Branch account;
	private boolean cancelable;
	private boolean direct;
	private boolean modifiable;
	private double rate;
	private String orderId;
	private String notes;
	protected Instrument statusDetail;
	private double netAmount;
	
	private double averageCost;
	
	private String exchangeCode;
	
	protected double totalCost;
	
	/**
	 * Read directly by filterOrders through detail.isDerivative(), so matching orders need it set.
	 */
	protected Instrument detail; //sembolun detayı
	
	protected double price;
	
	protected ShortSellingStatus instrument;
	
	/**
	 * When null, getDisplaySymbol falls back to symbol.
	 */
	protected String symbolOverride;
	
	protected double filledQuantity;
	
	/**
	 * Splits orders into [0] WAITING, [1] FILLED and [2] CANCELED, each keeping input order.
	 * Orders with any other status, or none, are dropped, and a null array throws.
	 */
	public static final Order[][] groupByStatus(Order[] allOrders)
	{
		// Raw Vectors collect matches in input order before each is copied into a typed array.
		Vector waitings = new Vector(),
			   completes = new Vector(),
	   		   cancels = new Vector();
		for (int i = 0; i < allOrders.length; i++)
		{
			// Calling equals on the constant keeps a null status from throwing.
			if (OrderStatus.WAITING.equals(allOrders[i].getStatus()))
				waitings.add(allOrders[i]);
			else if (OrderStatus.CANCELED.equals(allOrders[i].getStatus()))
				cancels.add(allOrders[i]);
			else if(OrderStatus.FILLED.equals(allOrders[i].getStatus())){
				completes.add(allOrders[i]);
			}
		}
		// Each array is sized exactly, so toArray fills and returns it. Example: 5 orders with 2
		// WAITING, 1 FILLED, 1 CANCELED and 1 other give lengths 2, 1 and 1.
		Order[][] groups = new Order[3][];
		groups[0] = new Order[waitings.size()];
		groups[0] = (Order[])waitings.toArray(groups[0]);
		
		groups[1] = new Order[completes.size()];
		groups[1] = (Order[])completes.toArray(groups[1]);
		
		groups[2] = new Order[cancels.size()];
		groups[2] = (Order[])cancels.toArray(groups[2]);
		
		return groups;
	}
	
	/**
	 * Keeps non-derivative orders whose display symbol equals symbol ignoring case and whose
	 * non-null side equals type. A price above 0 also requires ErrorMessages.isEqual(price,
	 * getPrice()); 0 or below skips the price test, so price 0 returns every such order at any
	 * price. orders must be non-null, each order needs a non-null display symbol, and orders that
	 * pass the other tests need a non-null detail.
	 */
	public static Order[] filterOrders(Order[] orders, String symbol, OrderSide type, double price) 
	{
		Vector res = new Vector();
		if(price>0){
			for(int i=0;  i<orders.length; i++){
				if( orders[i].getDisplaySymbol().equalsIgnoreCase(symbol) && orders[i].getSide() != null && orders[i].getSide().equals(type) && ErrorMessages.isEqual(price, orders[i].getPrice()) && !orders[i].detail.isDerivative()){
					res.add(orders[i]);
				}
			}
		}else{
			for(int i=0;  i<orders.length; i++){
				if( orders[i].getDisplaySymbol().equalsIgnoreCase(symbol) && orders[i].getSide() != null && orders[i].getSide().equals(type) && !orders[i].detail.isDerivative())
				{
					res.add(orders[i]);
				}
			}
		}
		// Returns an empty array, not null, when nothing matches.
		return (Order[])res.toArray(new Order[res.size()]);
	}
	
	public Date 	getSettleDate() {
		return settleDate;
	}
	
	public Branch getBranch(){
		return branch;
	}

	public Date getExpiryDate()
	{
		return expiryDate;
	}
	
	public boolean isCancelable(){
		return cancelable;
	}
	
	public boolean isDirect(){
		return direct;
	}
	
	public boolean isModifiable(){
		return modifiable;
	}

	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}

	public void setCancelable(boolean cancable) {
		this.cancelable = cancable;
	}

	public void setDirect(boolean direct){
		this.direct=direct;
	}
	
	public void resetCancelable(boolean cancable){
		
	}

	public void setAverageCost(double averageCost) {
		this.averageCost = averageCost;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCommission(double commission) {
		this.commission = commission;
	}

	public void setModifiable(boolean modifiable) {
		this.modifiable = modifiable;
	}

	public void setFilledQuantity(double filledQuantity) {
		this.filledQuantity = filledQuantity;
	}

	public void setStatusDetail(Instrument statusDetail) {
		this.statusDetail = statusDetail;
	}

	public void setRemainingQuantity(double remainingQuantity) {
		this.remainingQuantity = remainingQuantity;
	}
	
	public void setOrderDate(Date orderDate){
		this.orderDate=orderDate;
	}

	public void setAccount(Branch account) {
		this.account = account;
	}

	public void setStopPrice(double stopPrice) 
	{
		this.stopPrice = stopPrice;
	}

	public void setNotifyType(NotifyType notifyType) {
		this.notifyType = notifyType;
	}
	
	public void setStatus(OrderStatus status){
		this.status=status;
	}
	
	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}
	
	public void setPrice(double price)
	{
		this.price = price;
	}
	
	public void setDetail(Instrument detail)
	{
		this.detail = detail;
	}

	public void setNetAmount(double netAmount) {
		this.netAmount = netAmount;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public double getTotalCost(){
		return totalCost;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * Base rows are null, so toString only prints columns when a subclass overrides this.
	 */
	public Object[] toRow(int language){
		return null;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public double getAverageCost() {
		return averageCost;
	}

	public String getComment() {
		return comment;
	}
	
	public void resetModifiable(boolean modifiable){
		
	}

	public void setInstrument(ShortSellingStatus instrument)
	{
		this.instrument = instrument;
	}

	public double 	getCommission() {
		return commission;
	}

	public void setSymbolOverride(String symbolOverride) {
		this.symbolOverride = symbolOverride;
	}

	public double getFilledQuantity() {
		return filledQuantity;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * Returns statusDetail, set by setStatusDetail, not the detail field.
	 */
	public Instrument getDetail() {
		return statusDetail;
	}

	public void setSide(OrderSide side)
	{
		this.side = side;
	}
	
	public double 	getRemainingQuantity() {
		return remainingQuantity;
	}

	public void setSettleDate(Date settleDate) {
		this.settleDate = settleDate;
	}
	
	public Date getOrderDate(){
		return orderDate;
	}

	/**
	 * Sets the field returned by getBranch; account is a separate Branch field.
	 */
	public void setBranchObject(Branch branch) {
		this.branch = branch;
	}

	public Branch getAccount() {
		return account;
	}

	public void setExpiryDate(Date endDate) {
		this.expiryDate = endDate;
	}

	public double getStopPrice() 
	{
		return stopPrice;
	}

	public NotifyType getNotifyType() {
		return notifyType;
	}

	public OrderStatus getStatus(){
		return status;
	}

	public String getOrderId()
	{
		return orderId;
	}
	
	public double getPrice() {
		return price;
	}

	/**
	 * Returns detail, the field set by setDetail and checked by filterOrders.
	 */
	public Instrument getDetailObject() {
		return detail;
	}

	public double getNetAmount() {
		return netAmount;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public String getNotes() {
		return notes;
	}

	public double getRate() {
		return rate;
	}

	public ShortSellingStatus getInstrument() 
	{
		return instrument;
	}

	public String getDisplaySymbol()
	{
		// var olmayabilir
		return symbolOverride == null ? symbol : symbolOverride;
	}
	
	public String getSymbol() 
	{
		return symbol;
	}
	
	public OrderSide getSide()
	{
		return side;
	}

	/**
	 * Each Double from toRow prints with one decimal and a " | " suffix, e.g. 12.34 becomes "12.3
	 * | ". A null row, as in this class, falls back to Object.toString, and so does an exception
	 * from a null element after it is logged.
	 */
	@Override
	public String toString()
	{
		try
		{
			Object[] values = toRow(0);
			if(values != null){
				StringBuilder result = new StringBuilder();
				DecimalFormat format = new DecimalFormat("0.0");
				for(int i=0; i<values.length; i++){
					if(values[i] instanceof Double){
				 		result.append(format.format(((Double)values[i]).doubleValue()) + " | ");
					}else {
						result.append(values[i].toString() + " | ");
					}
				}
				return result.toString(); 
			}
		}
		catch (Exception ex)
		{
			BaseActivity.logError(ex);
		} 
		return super.toString();
	}
}

/*
 * Extends Order with fee, total value, remarks, a direct-order note and a reference, and overrides
 * toRow to build a table row whose layout depends on status. Order.toString then formats that row.
 */
package app.trade.model2;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import app.instrument.ErrorMessages;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderRow extends Order
{
	private double totalValue;
	private double fee;
	private String remarks;
	private String directNote;
	private String reference;
	
	public String getRemarks() {
		return remarks;
	}

	public String getDirectNote()
	{
		return directNote;
	}
	public double getTotalValue() {
		return totalValue;
	}

	public double getFee() {
		return fee;
	}
	
	public String getReference()
	{
		return reference;
	}

	/**
	 * Column count depends on status. FILLED and CANCELED rows insert the detail name after price,
	 * CANCELED rows omit fee and rate, and WAITING rows append the detail name at the end.
	 * getStatus() must be non-null.
	 */
	@Override
	public Object[] toRow(int language){
		// Prices use the stock fraction count and money totals use the monetary one, both from
		// DefaultApplication.
		DecimalFormat formatter = BaseActivity.createDecimalFormat(DefaultApplication.getStockFractionCount());
		DecimalFormat total_valueFormatter = BaseActivity.createDecimalFormat(DefaultApplication.getMonetaryFractionCount());
		
		// The "#.#" pattern keeps at most one decimal and drops a trailing zero: rate 2.36 gives
		// "2.4" and 3.0 gives "3".
		DecimalFormat dformat = new DecimalFormat("#.#");
		// Column counts: WAITING and FILLED give 17, CANCELED gives 15, and any other non-null
		// status gives 16.
		ArrayList row = new ArrayList();
		row.add(getSymbol());
		row.add( getSide()==null ? "" : getSide().getCode(language, this.isDirect()));
		// netAmount is truncated to int before formatting, so 12.7 shows as "12" and -3.9 as "-3".
		row.add(dformat.format((int)this.getNetAmount()));
		row.add(formatter.format(this.getPrice()));
		if(getStatus().equals(OrderStatus.FILLED)){
			row.add(getDetailObject()==null?"":getDetailObject().getName(language));	
		}
		if(getStatus().equals(OrderStatus.CANCELED)){
			row.add(getDetailObject()==null?"":getDetailObject().getName(language));
		}
		if(!getStatus().equals(OrderStatus.CANCELED)){
			// Fee is added as a boxed Double, not a string, so Order.toString later shows it with
			// one decimal.
			row.add(this.getFee());
			row.add(dformat.format(this.getRate()));	
		}
		row.add(dformat.format(this.getCommission()));
		row.add(getRemarks()==null?"":getRemarks());
		if(!getStatus().equals(OrderStatus.CANCELED)){
			row.add(this.isDirect()?this.getDirectNote():"");
		}else{
			row.add(this.isDirect()?getDirectNote():"");	
		}
		row.add(getExchangeCode()==null?"":getExchangeCode());
		// Direct orders show price times netAmount, e.g. 2.5 × 400 = 1000; other orders show
		// totalCost.
		row.add(total_valueFormatter.format(this.isDirect()?this.getPrice()*this.getNetAmount():this.getTotalCost()));
		row.add(total_valueFormatter.format(this.getTotalValue()));
		row.add(this.getBranch()==null?"":this.getBranch().getName(language));
		// Null dates become empty strings instead of reaching formatDate.
		row.add(getSettleDate()==null?"":ErrorMessages.formatDate(this.getSettleDate(), ".", 4));
		row.add(getExpiryDate()==null?"":ErrorMessages.formatDate(this.getExpiryDate(), ".", 4));
		row.add(getReference()==null?"":getReference());
		
		if(this.getStatus().equals(OrderStatus.WAITING)){	
			row.add(this.getDetailObject() != null ? this.getDetailObject().getName(language) : "");
		}
		return row.toArray(new Object[row.size()]);
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void clearRemarks(String remarks){
		
	}

	public void setDirectNote(String directNote)
	{
		this.directNote = directNote;
	}
	
	public void setTotalValue(double totalValue)
	{
		this.totalValue = totalValue;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}

}

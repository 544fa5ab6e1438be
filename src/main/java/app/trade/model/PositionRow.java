/*
 * Describes one holding by symbol, title, instrument kind and amounts; toRow picks five of these
 * for a table row, and toString joins that row into a pipe-separated line with one-decimal
 * numbers.
 */
package app.trade.model;

import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.text.DecimalFormat;

public class PositionRow 
{
	protected String symbol;
	protected String title;
	protected InstrumentType kind;
	protected double cost;
	protected double quantity;
	protected double total;
	protected double fee;
	protected double rate;

	public double getTotal()
	{
		return total;
	}
	
	/**
	 * Columns are title, kind label, quantity, cost and total; the doubles box to Double, and a
	 * null kind becomes an empty string.
	 */
	public Object[] toRow(int language)
	{
		return new Object[] { title, kind == null ? "" : kind.getLabel(language), quantity, cost, total };
	}
	
	public double getQuantity()
	{
		return quantity;
	}
	
	public double getCost()
	{
		return cost;
	}
	
	public double getFee()
	{
		return fee;
	}
	
	public String getSymbol()
	{
		return symbol;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public double getRate() 
	{
		return rate;
	}
	
	public InstrumentType getKind()
	{
		return kind;
	}

	public void setQuantity(double quantity) 
	{
		this.quantity = quantity;
	}
	
	public void setCost(double cost) 
	{
		this.cost = cost;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public void setKind(InstrumentType kind)
	{
		this.kind = kind;
	}
	
	/**
	 * Example: title "ABC", quantity 100, cost 12.34 and total 1234 with no kind give "ABC |  |
	 * 100.0 | 12.3 | 1234.0 | ". Only an exception reaches the "empity" fallback, since toRow
	 * never returns null here.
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
					// A null title, or a kind whose custom label is null, prints as "null" instead
					// of throwing.
					if (values[i] == null)
					{
						result.append("null | ");
						continue;
					}
					else if(values[i] instanceof Double){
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
		return "empity";
	}
}

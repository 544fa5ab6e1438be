/*
 * Wraps an array of NamedValue entries and projects it into parallel value and label arrays, which
 * toString joins into one pipe-separated line.
 */
package app.trade.model;

import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.text.DecimalFormat;

public class NamedValueTable
{
	protected NamedValue[] entries;
	
	public NamedValue[] getEntries()
	{
		return entries;
	}
	
	/**
	 * Returns an empty array, never null, when entries is unset; the language argument is not
	 * read.
	 */
	public Object[] getValues(int language)
	{
		Object[] values = new Object[entries == null ? 0 : entries.length];
		if (entries != null)
		{
			for (int i = 0; i < entries.length; i++)
				values[i] = entries[i].getValue();
		}
		return values;
	}
	
	public String[] getLabels(int language)
	{
		String[] labels = new String[entries == null ? 0 : entries.length];
		if (entries != null)
		{
			for (int i = 0; i < entries.length; i++)
				labels[i] = entries[i].getLabel();
		}
		return labels;
	}
	
	public void setEntries(NamedValue[] entries)
	{
		this.entries = entries;
	}
	
	public void refresh(double currentPrice) { }
	
	/**
	 * Doubles get one decimal and other values use toString, each followed by " | ": values 2.0
	 * and "A" give "2.0 | A | ". A null entry or value throws, is logged, and falls back to
	 * Object.toString.
	 */
	@Override
	public String toString()
	{
		try
		{
			Object[] values = getValues(0);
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

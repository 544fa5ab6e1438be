/*
 * Pairs a display label with an arbitrary value and a lookup key; toString returns the label,
 * while equality uses only the key and value.
 */
package app.trade.model;

import com.belmenex.android.globalMenkul.activities.BaseActivity;

public class NamedValue
{
	private String label;
	private Object value;
	private String key;
	
	public NamedValue(String label, Object value, String key)
	{
		this.label = label;
		this.value = value;
		this.key = key;
	}
	
	public NamedValue(){
		
	}
	
	public String getKey(){
		return this.key;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public Object getValue()
	{
		return value;
	}
	
	public void setKey(String key){
		this.key=key;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
	
	/**
	 * The label is ignored. A null key or value on the other object makes equals throw inside the
	 * try; the exception is logged via BaseActivity.logError and false is returned.
	 */
	@Override
	public boolean equals(Object Other)
	{
		try
		{
			if (Other instanceof NamedValue)
			{
				NamedValue otherNamed = (NamedValue)Other;
				return otherNamed.getKey().equals(key) && 
					   otherNamed.getValue().equals(value);
			}
		}
		catch (Exception ex)
		{
			BaseActivity.logError(ex);
		}
		return false;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
}

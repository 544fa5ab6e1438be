/*
 * Turns a numeric code into a display label, with built-in names for codes 0 to 4 and a custom
 * name for any other code.
 */
package app.trade.model;

public class InstrumentType
{
	private int code;
	private String customName;
	
	public InstrumentType(int code)
	{
		this.code = code;
	}
	
	public InstrumentType(int code, String customName)
	{
		this.code = code;
		this.customName = customName;
	}
	
	public int getCode()
	{
		return code;
	}
	
	/**
	 * Language 0 gives Turkish and any other value gives English. Other codes return customName,
	 * which is null after the one-argument constructor.
	 */
	public String getLabel(int language)
	{
		switch (code)
		{
			case 0:
				return language == 0 ? "Hisse" : "Stock";
			case 1:
				return language == 0 ? "Sözleşme" : "Contract";
			case 2:
				return "Fon";
			case 3:
				return "Varant";
			case 4:
				return language == 0 ? "Nakit" : "Currency";
			default:
				return customName;
		}
	}
	
	@Override
	public String toString()
	{
		return getLabel(0);
	}
}

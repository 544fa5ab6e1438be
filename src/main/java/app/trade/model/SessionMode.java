/*
 * Enumerates three session modes, each with a numeric code and a Turkish label chosen from that
 * code.
 */
package app.trade.model;

public enum SessionMode
{
	Intraday(1),
	IntradayAndAfterHours(3),
	AfterHours(2);
	
	private int code;
	
	private SessionMode(int code)
	{
		this.code = code;
	}
	
	/**
	 * Codes 2 and 3 map directly; 1 and every unknown code, such as 5, fall back to Intraday.
	 */
	public static SessionMode fromCode(int code)
	{
		switch (code)
		{
			case 2:
				return AfterHours;
			case 3:
				return IntradayAndAfterHours;
		}
		return Intraday;
	}
	
	public int getCode()
	{
		return code;
	}
	
	@Override
	public String toString()
	{
		switch (code)
		{
			case 2:
				return "Akşam";
			case 3:
				return "Gün İçi + Akşam";
		}
		return "Gün İçi";
	}
}

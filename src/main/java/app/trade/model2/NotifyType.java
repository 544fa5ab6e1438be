/*
 * Lists four notification choices and gives each a Turkish or English description.
 */
package app.trade.model2;

public enum NotifyType
{
	HAYIR,MAIL,SMS,MAIL_AND_SMS;
	
	/**
	 * Language 0 gives Turkish text; any other value gives English.
	 */
	public String describe(int language)
	{
		if (equals(HAYIR))
		{
			return language == 0 ? "Hayır" : "No";
		}
		else if (equals(MAIL))
		{
			return language == 0 ? "E-Mail ile" : "By E-Mail";
		}
		else if (equals(SMS))
		{
			return language == 0 ? "SMS ile" : "By SMS";
		}
		else if (equals(MAIL_AND_SMS))
		{
			return language == 0 ? "SMS ve E-Mail ile" : "By SMS and E-Mail";
		}
		return super.toString();
	}
	
	/**
	 * toString always uses Turkish via describe(0); name() still returns the constant name.
	 */
	@Override
	public String toString()
	{
		return describe(0);
	}
}

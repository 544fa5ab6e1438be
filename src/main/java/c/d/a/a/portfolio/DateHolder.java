/*
 * Holds a mutable Date that starts as the creation time; reset and touch take arguments but change
 * nothing.
 */
package c.d.a.a.portfolio;

import java.util.Calendar;
import java.util.Date;

public class DateHolder
{
	private Date date;

	public DateHolder()
	{
		date = Calendar.getInstance().getTime();
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public void reset(int x)
	{
	}

	public void touch(long dt)
	{
	}

}

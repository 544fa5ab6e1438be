/*
 * Keeps one session date and one DateHolder in static fields, so every instance and every caller
 * shares them. The instance methods setEnabled and setDate do nothing, and toString returns the
 * inherited label.
 */
package c.d.a.a.portfolio;

import app.trade.model.TradeSession;

import java.util.Date;

public class SessionState extends TradeSession
{
	private static DateHolder currentState;
	private static Date sessionDate;

	public static Date getSessionDate()
	{
		return sessionDate;
	}

	public static DateHolder getSessionState()
	{
		return currentState;
	}

	public static void setSessionDate(Date sessionDate)
	{
		SessionState.sessionDate = sessionDate;
	}

	public static void setSessionState(DateHolder currentState)
	{
		SessionState.currentState = currentState;
	}

	public void setEnabled(boolean isEnabled)
	{
	}

	@Override
	public String toString()
	{
		return label;
	}

	public void setDate(Date date)
	{
	}
}

/*
 * Holds one NotifyType, null until setNotifyType is called, behind a plain getter and setter.
 */
package app.trade.model;

import app.trade.model2.NotifyType;

public class NotifySetting 
{
	private NotifyType notifyType;

	public NotifyType getNotifyType() 
	{
		return notifyType;
	}

	public void setNotifyType(NotifyType notifyType) 
	{
		this.notifyType = notifyType;
	}
}

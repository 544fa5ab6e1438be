/*
 * Adds a note and a boolean flag to OrderRow; the inherited toRow reads neither, so table rows are
 * unchanged.
 */
package app.trade.model2;

public class FlaggedOrderRow extends OrderRow
{
	private String note;
	
	private boolean flagged;

	public void setFlagged(boolean flagged) 
	{
		this.flagged = flagged;
	}

	public String getNote() 
	{
		return note;
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void resetNote(String note) 
	{
	}
}

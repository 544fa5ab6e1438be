/*
 * Exposes four totals as a six-column row of values, paired by position with a fixed label array
 * whose last two slots are blank; both methods ignore their index. The total can be set but has no
 * getter, so it is read only through getValues.
 */
package c.d.a.a.portfolio;

import app.trade.model.NamedValueTable;

public class PortfolioSummary extends NamedValueTable
{
	private double total;
	private double current;
	private double first;
	private double second;

	@Override
	public Object[] getValues(int i)
	{
		return new Object[] { total, current, first, second, "", "" };
	}

	@Override
	public String[] getLabels(int i)
	{
		return new String[] { "Toplam Portföy", "T", "T1", "T2", "", "" };
	}

	public double getCurrent()
	{
		return current;
	}

	public double getFirst()
	{
		return first;
	}

	public double getSecond()
	{
		return second;
	}

	public void setCurrent(double current)
	{
		this.current = current;
	}

	public void setFirst(double first)
	{
		this.first = first;
	}

	public void setSecond(double second)
	{
		this.second = second;
	}

	public void setTotal(double total)
	{
		this.total = total;
	}
}

/*
 * A position row whose total is its stored market value. Its toRow builds eight display columns:
 * title, cost, average price, quantity, average price × cost, quantity × cost, potential profit
 * and a percentage string. The index argument of toRow is not used.
 */
package c.d.a.a.portfolio;

import app.trade.model.PositionRow;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.text.DecimalFormat;

public class PortfolioPositionRow extends PositionRow
{


	@Override
	public double getTotal()
	{
		return marketValue;
	}

	private double marketValue;
	private String code;

	private double averagePrice;
	private double potentialProfit;

	public String getCode()
	{
		return code;
	}

	public double getAveragePrice()
	{
		return averagePrice;
	}

	public double getPotentialProfit()
	{
		return potentialProfit;
	}

	@Override
	public Object[] toRow(int i)
	{
		String s6;
		// A zero market value short-circuits to "%0", so the percentage is not computed for it.
		if (getTotal() == 0)
		{
			s6 = "%0";
		}
		else
		{
			// For quantity 120 and average price 100, the expression below gives 20, which is
			// formatted with the app's monetary fraction digits and prefixed with "%".
			DecimalFormat format = BaseActivity.createGroupedFormat(DefaultApplication.getMonetaryFractionCount());
			// percentage change relative to the average price
			s6 = "%" + format.format((quantity - averagePrice) / averagePrice * 100);

		}

		return new Object[] { getTitle(), getCost(), getAveragePrice(), getQuantity(), getAveragePrice() * getCost(), getQuantity() * getCost(), getPotentialProfit(), s6 };
	}

	public void setMarketValue(double marketValue)
	{
		this.marketValue = marketValue;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public void setAveragePrice(double averagePrice)
	{
		this.averagePrice = averagePrice;
	}

	public void setPotentialProfit(double potentialProfit)
	{
		this.potentialProfit = potentialProfit;
	}
}

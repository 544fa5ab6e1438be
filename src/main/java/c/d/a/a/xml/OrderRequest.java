/*
 * An abstract holder for the fields of an order request: side, quantity, validity, symbol,
 * contract type, price, ticket category and date. The date is kept as a yyyyMMdd string in a
 * protected field so subclasses can read the formatted text.
 */
package c.d.a.a.xml;

import order.Contract;
import order.OrderTicket;
import order.Side;
import order.Validity;
import session.Holding;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class OrderRequest extends Holding
{
	 private Side direction;
	 private int quantity;
	 private Validity timeInForce;
	 private String symbol;
	 private Contract orderType;
	 private double price;
	 protected String date;
	 private OrderTicket category;

	public OrderTicket getCategory()
	{
		return category;
	}

	public String getDate()
	{
		return date;
	}

	public double getPrice()
	{
		return price;
	}

	public Side getDirection()
	{
		return direction;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public Contract getOrderType()
	{
		return orderType;
	}

	public Validity getTimeInForce()
	{
		return timeInForce;
	}

	public String getSymbol()
	{
		return symbol;
	}


	public void setCategory(OrderTicket category)
	{
		this.category = category;
	}


	public void setDate(Date date)
	{
		// A null date leaves the previous string unchanged, so the field stays null until a
		// non-null date is set.
		if (date != null)
		{
			this.date = new SimpleDateFormat("yyyyMMdd").format(date);
		}

	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public void setDirection(Side direction)
	{
		this.direction = direction;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	public void setOrderType(Contract orderType)
	{
		this.orderType = orderType;
	}

	public void setTimeInForce(Validity timeInForce)
	{
		this.timeInForce = timeInForce;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	/**
	 * The comment argument is discarded, and nothing stores it.
	 */
	public void setComment(String comment)
	{

	}
}

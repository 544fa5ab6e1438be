/*
 * Declares the abstract contract that turns order requests and trade sessions into Holding results
 * and display strings. Subclasses supply every behaviour, since the class holds no state and needs
 * no call order. Order entry and amendment produce Holding results, and fixed outcomes come from
 * the no-argument factories. The format methods each render one column of a TradeSession row, some
 * with an Order passed alongside.
 */
package app.broker.remote;

import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.trading.model.UpdateListener;
import order.Contract;
import order.OrderTicket;
import order.Side;
import order.Validity;
import session.Holding;

import java.util.ArrayList;
import java.util.Date;

public abstract class ReportFormatter {
	
	/**
	 * Builds the result for a new order. The sequence number and ticket travel with the order
	 * fields.
	 */
	public abstract Holding createOrderResult(Side side, String title, String marketCode, Contract contract, double price,
			int quantity, Validity validity, Date expiry, OrderTicket ticket,
			int sequence);
	
	/**
	 * Unlike createOrderResult, this one takes the transfer id being amended and whether it has
	 * already partly filled, and takes no sequence number.
	 */
	public abstract Holding createAmendResult(Side side, String title, String marketCode, Contract contract, double price,
			int quantity, Validity validity, Date expiry, String transferId,
			boolean partiallyFilled,
			OrderTicket ticket);
	
	/**
	 * Folds a whole list of UpdateListener entries into one Holding.
	 */
	public abstract Holding buildResult(ArrayList<UpdateListener> holdings);
	
	public abstract Holding emptyResult();
	
	public abstract Holding successResult();
	
	public abstract Holding failureResult();
	
	public abstract Holding pendingResult();
	
	public abstract Holding cancelledResult();
	
	public abstract String formatTime(TradeSession item);
	
	public abstract String formatCode(TradeSession item);
	
	/**
	 * The fullFormat flag is shared with formatAmount and formatVolume and lets a subclass choose
	 * between a long and a short rendering.
	 */
	public abstract String formatPrice(TradeSession item, boolean fullFormat);
	
	public abstract String formatAmount(TradeSession item, boolean fullFormat);
	
	public abstract String formatStatus(TradeSession item);
	
	public abstract String formatOrderTitle(TradeSession item, Order transfer);
	
	public abstract String formatSide(TradeSession item);
	
	public abstract String formatTransfer(Order order, TradeSession item, Order transfer);
	
	public abstract String formatVolume(TradeSession item, boolean fullFormat);
	
	public abstract String formatCommission(TradeSession item, Order transfer);
	
	public abstract String formatNetAmount(TradeSession item, Order transfer);
	
	/**
	 * Receives the last transfer time alongside the session, so the rendered expiry can depend on
	 * both.
	 */
	public abstract String formatExpiry(TradeSession item, Date lastTransferTime);
	
	public abstract String formatRange(String marketCode, String title, String spread);
	
	public abstract String formatProfit(TradeSession item, Order transfer);
	
	public abstract String formatOrderDescription(TradeSession item);

}

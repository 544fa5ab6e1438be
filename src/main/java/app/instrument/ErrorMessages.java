/*
 * Sends form-encoded POST requests to the trading server, reads the replies as text or XML in the
 * charset the reply names, and converts prices, amounts and dates between the server's text forms
 * and numbers. openConnection only writes the request body, and the caller reads the reply from
 * the returned connection. That reply is usually decoded with the charset from getCharset, passed
 * to parseDocument or readStream. findPriceRange and getTickSize pick a price step from an ordered
 * list of bands, and getMessage turns a ServiceResult into display text. Several methods are plain
 * aliases that forward to another method unchanged.
 */
package app.instrument;

import app.trade.model.QueryType;
import app.trade.model.ServiceResult;
import app.trading.model.Candle;

import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Connection, parsing and formatting helpers shared by the trading-server calls (HCP requests for
 * equities and derivatives) and the order screens.
 */
public class ErrorMessages
{
	/** Trading server; each QueryType is served under /hcp/ by its lower-case name. */
	public static final String TRADE_SERVER = "https://trade.brokerage.example/hcp/";

	/**
	 * Rows are picked by status minus 3, so status 3 uses row 0 and status 4 uses row 1; column 0
	 * is used when BaseActivity.languageIndex is 0, column 1 for any other value.
	 */
	private static final String[][] STATUS_TEXTS = {
		{"Sunucuya bağlanılamadı.", "Could not connect to the server."},
		{"Sunucu yanıtı okunamadı.", "The server reply could not be read."}};

	/**
	 * Posts the request text (a form field such as "InBoundHcp=&lt;hcp&gt;...") to the trading server
	 * address of the query type. The field value is URL-encoded as ISO-8859-9.
	 */
	public static HttpURLConnection openConnection(QueryType type, String query) throws Exception
	{
		// A constant named like ORDER_LIST would give ".../hcp/order-list"; Locale.US keeps the
		// lower-casing the same on every device, since a Turkish default locale would turn 'I'
		// into a dotless 'ı' and break the path.
		URL url = new URL(TRADE_SERVER + type.name().toLowerCase(Locale.US).replace('_', '-'));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		NetworkUtils.applyTlsFactory(con, url);
		// Every setting has to come before getOutputStream, because opening the output stream
		// connects and HttpURLConnection rejects setting changes after that.
		con.setUseCaches(false);
		con.setConnectTimeout(30000);
		con.setReadTimeout(30000);
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-9");
		// Only the text after the first '=' is encoded, so the field name and the '=' stay
		// literal; a query without '=' is sent unencoded. For example "InBoundHcp=<hcp>" becomes
		// "InBoundHcp=%3Chcp%3E".
		int eq = query.indexOf('=');
		String body = eq < 0 ? query : query.substring(0, eq + 1) + URLEncoder.encode(query.substring(eq + 1), "ISO-8859-9");
		// The finally block closes the output stream even when write throws; the reply is not read
		// here and is left to the caller.
		OutputStream out = con.getOutputStream();
		try
		{
			out.write(body.getBytes("ISO-8859-9"));
		} finally
		{
			out.close();
		}
		return con;
	}

	/** The charset named in the reply's Content-Type, else the given default. */
	public static String getCharset(HttpURLConnection connection, String defaultCharset)
	{
		// getContentType is null when the reply has no Content-Type header. A value such as
		// text/xml; charset="ISO-8859-9" yields ISO-8859-9 once the quotes are stripped and the
		// text is trimmed.
		String contentType = connection.getContentType();
		if (contentType != null)
		{
			for (String part : contentType.split(";"))
			{
				part = part.trim();
				if (part.toLowerCase(Locale.US).startsWith("charset="))
				{
					// 8 is the length of "charset=", which the startsWith check just above has
					// already matched without regard to case.
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return defaultCharset;
	}

	/** Reads the whole stream as XML in the given charset, whatever the XML declaration says. */
	public static Document parseDocument(InputStream stream, String charset) throws Exception
	{
		InputSource source = new InputSource(new InputStreamReader(stream, charset));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
	}

	/**
	 * All bytes are gathered first and decoded in one step, so a multi-byte character split across
	 * two 4096-byte reads still decodes correctly; the stream is not closed here.
	 */
	public static String readStream(InputStream stream, String charset) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = stream.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, n);
		}
		return bytes.toString(charset);
	}

	/**
	 * Parses a number written with the given decimal separator; the other one of '.' and ',' is
	 * taken as grouping and dropped. Text that is no number throws NumberFormatException.
	 */
	public static double parsePrice(String text, char decimalSeparator)
	{
		// With ',' as the separator, "1.234,5" first loses the '.' to give "1234,5", and the ','
		// then becomes '.', so the result is 1234.5.
		String grouping = decimalSeparator == '.' ? "," : ".";
		return Double.parseDouble(text.trim().replace(grouping, "").replace(decimalSeparator, '.'));
	}

	/**
	 * Parses a number as the screens and the feed show it, with '.' as the decimal separator. An
	 * empty cell or a dash gives 0, which the order screens take as "no price".
	 */
	public static double parsePrice(String text)
	{
		// Catching RuntimeException covers the NumberFormatException from text such as "" or "-"
		// and the NullPointerException from a null text, so each of these gives 0.
		try
		{
			return parsePrice(text, '.');
		} catch (RuntimeException e)
		{
			return 0;
		}
	}

	/**
	 * Same result as parsePrice(String), including 0 for blank or unreadable text.
	 */
	public static double parseValue(String text)
	{
		return parsePrice(text);
	}

	/**
	 * Same result as parsePrice(String), including 0 for blank or unreadable text.
	 */
	public static double parseDouble(String text)
	{
		return parsePrice(text);
	}

	/** Writes a number for a request: the given number of decimals, no grouping. */
	public static String formatNumber(double value, int decimals, char decimalSeparator)
	{
		// Locale.US makes String.format write '.' and no grouping, so the replace sees a known
		// character; for example 12.5 with 3 decimals and ',' gives "12,500".
		return String.format(Locale.US, "%." + decimals + "f", value).replace('.', decimalSeparator);
	}

	/** Shows an amount the server sent ("1234.5") with grouping and two decimals ("1,234.50"). */
	public static String formatNumber(String text)
	{
		// Unlike parsePrice, a blank or non-numeric text throws NumberFormatException here, and a
		// null text throws NullPointerException.
		return Instrument.buildDecimalFormat(2, '.').format(Double.parseDouble(text.trim()));
	}

	/**
	 * Formats a day as dd, MM and yyyy joined by the separator. Every pattern the code uses (1 for
	 * request dates, 4 for display, 5 for the value date) is this day form. A null date gives "".
	 */
	public static String formatDate(Date date, String separator, int pattern)
	{
		if (date == null)
		{
			return "";
		}
		// A new SimpleDateFormat is built on each call because that class keeps mutable state and
		// must not be shared between threads; a separator of "/" gives dd/MM/yyyy.
		return new SimpleDateFormat("dd" + separator + "MM" + separator + "yyyy", Locale.US).format(date);
	}

	/**
	 * Forwards all three arguments to formatDate, so a null date gives "" here too.
	 */
	public static String formatValue(Date date, String separator, int pattern)
	{
		return formatDate(date, separator, pattern);
	}

	/**
	 * Reads a day the server sent as dd.MM.yyyy; a time after it is ignored. Empty or unreadable
	 * text gives null.
	 */
	public static Date parseDate(String text, int pattern)
	{
		if (text == null || text.trim().length() == 0)
		{
			return null;
		}
		try
		{
			// parse(String) stops once the pattern is satisfied, which is why any trailing time is
			// ignored; parsing is lenient by default, so out-of-range parts such as day 32 roll
			// into the next month instead of failing.
			return new SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(text.trim());
		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The pattern is a SimpleDateFormat pattern; an invalid one throws IllegalArgumentException,
	 * which is not caught here.
	 */
	public static String currentDate(String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * Maps a ticker the server sent (e.g. "GARAN.E") back to the local symbol whose server code it
	 * is; an unknown ticker is returned as it is.
	 */
	public static String resolveSymbol(String ticker, HashMap<String, Instrument> symbols)
	{
		// A ticker that is already a key is returned at once without a scan, and a null ticker or
		// map returns the ticker unchanged.
		if (ticker == null || symbols == null || symbols.containsKey(ticker))
		{
			return ticker;
		}
		// Linear scan in the map's iteration order, where the first instrument whose formatted
		// code matches wins; an exception from one instrument is logged and the scan goes on to
		// the next.
		for (Instrument instrument : symbols.values())
		{
			try
			{
				if (ticker.equals(instrument.formatCode(instrument.getSymbol())))
				{
					return instrument.getSymbol();
				}
			} catch (Exception e)
			{
				BaseActivity.logError(e);
			}
		}
		return ticker;
	}

	/** Prices are equal when they differ by less than a millionth. */
	public static boolean isEqual(double first, double second)
	{
		// The tolerance is absolute, not relative: 10.0 and 10.0000005 count as equal, while 10.0
		// and 10.000002 do not.
		return Math.abs(first - second) < 0.000001;
	}

	/**
	 * Same test as isEqual, with the same fixed tolerance.
	 */
	public static boolean isSamePrice(double first, double second)
	{
		return isEqual(first, second);
	}

	/**
	 * The price band that holds the price (a Candle: start getHigh, end getLow, step getClose). A band
	 * holds [start, end); with down set it holds (start, end], so a price on a band's start belongs to
	 * the band below. A price outside all bands gets the first or the last band.
	 */
	public static Candle findPriceRange(double price, List<Candle> candles, boolean down)
	{
		// Bands are checked in list order. Take bands [0,20) with step 0.01 and [20,50) with step
		// 0.02. A price of 20 falls in the second band, but with down set it falls in (0,20], the
		// first band. A price of 60 is in no band and is not below 0, so it gets the last band.
		for (Candle candle : candles)
		{
			boolean inside = down ? price > candle.getHigh() && price <= candle.getLow()
					: price >= candle.getHigh() && price < candle.getLow();
			if (inside)
			{
				return candle;
			}
		}
		// An empty list throws IndexOutOfBoundsException here; the choice between first and last
		// band compares only with the first band's start.
		return price < candles.get(0).getHigh() ? candles.get(0) : candles.get(candles.size() - 1);
	}

	/** The price step of the band that holds the price (see findPriceRange). */
	public static BigDecimal getTickSize(double price, List<Candle> candles, boolean down)
	{
		// BigDecimal.valueOf goes through the double's shortest decimal text, so a step of 0.01
		// becomes exactly 0.01 rather than the long binary expansion that new BigDecimal(double)
		// would give.
		return BigDecimal.valueOf(findPriceRange(price, candles, down).getClose());
	}

	/**
	 * The text to show for a result: the server's or the error's message, or for a failed
	 * connection (3) or an unreadable reply (4) without one, a fixed text in the app's language.
	 */
	public static String getMessage(ServiceResult result)
	{
		String message = result.getMessage();
		// Example: status 3, an empty message and languageIndex 1 give row 0, column 1. Any other
		// status, or a non-empty message, returns the message itself, and a null message becomes
		// "".
		if ((message == null || message.length() == 0) && (result.getStatus() == 3 || result.getStatus() == 4))
		{
			return STATUS_TEXTS[result.getStatus() - 3][BaseActivity.languageIndex == 0 ? 0 : 1];
		}
		return message == null ? "" : message;
	}

	/**
	 * This method and the three after it forward to getMessage without change.
	 */
	public static String fromResult(ServiceResult result)
	{
		return getMessage(result);
	}

	public static String formatError(ServiceResult result)
	{
		return getMessage(result);
	}

	public static String describe(ServiceResult result)
	{
		return getMessage(result);
	}

	public static String getErrorMessage(ServiceResult result)
	{
		return getMessage(result);
	}
}

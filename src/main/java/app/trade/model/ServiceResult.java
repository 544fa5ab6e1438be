/*
 * Holds the status code and message of one trading-server call, readable under three getter names
 * that all return the same field.
 */
package app.trade.model;

/**
 * Outcome of one trading-server call, carried in the holders beside their payload. The status is
 * 1 for success, 2 when the server refused the request, 3 when the connection or transfer failed
 * and 4 when the reply could not be interpreted. The message is the server's text or the error.
 */
public class ServiceResult
{
	/**
	 * Starts at 1, so a result made with the no-argument constructor counts as success until
	 * setStatus changes it.
	 */
	private int status = 1;
	private String message;

	public ServiceResult()
	{
	}

	public ServiceResult(String message, int status)
	{
		this.message = message;
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/** The same status, under the name the login and order screens read. */
	public int getResultCode()
	{
		return status;
	}

	/** The same status, under the name the VIOP and portfolio screens read. */
	public int getCode()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}

/*
 * Declares seven plain enum constants with no fields or methods.
 */
package app.trade.model;

public enum QueryType
{
	ISE_QUERRY,
	FON_QUERRY,
	FON_ORDER,
	OTP,
	OTHER,
	VIOP,
	ISE;
}

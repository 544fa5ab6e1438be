/*
 * Enumerates order directions and renders them as labels, where lang 0 selects Turkish-style codes
 * and any other value selects English.
 */
package app.trade.model2;

public enum OrderSide {
	
	BUY,
	SELL,
	SHORT_SELLING,
	SHORT_SELLING_CLOSING,
	SHORT_BUYING;
	
	/**
	 * SHORT_BUYING has no branch here, so it falls through to its constant name "SHORT_BUYING".
	 */
	public String getShortLabel(int lang) {
		
		if (this.equals(BUY))
			return ((lang == 0) ? "A" : "Bid");
		
		else if (this.equals(SELL))
			return ((lang == 0) ? "S" : "Ask");
		
		else if (this.equals(SHORT_SELLING))
			return ((lang == 0) ? "A.S" : "Short Selling");
		
		else if (this.equals(SHORT_SELLING_CLOSING))
			return ((lang == 0) ? "A.S. Kapama" : "Short Selling Closing");
		
		return super.toString();
	}
	
	/**
	 * zContract only changes BUY and SELL under lang 0. For example, BUY with lang 0 and zContract
	 * true gives "Z.A.", and with zContract false gives "A". SHORT_SELLING_CLOSING has no branch
	 * and returns its constant name.
	 */
	public String getCode(int lang, boolean zContract) {
		
		if (this.equals(BUY))
			return ((lang == 0) ? (zContract ? "Z.A." : "A") : "Bid");
		
		else if (this.equals(SELL))
			return ((lang == 0) ? (zContract ? "Z.S." : "S") : "Ask");
		
		else if (this.equals(SHORT_SELLING))
			return ((lang == 0) ? "A.S" : "Short Selling");
		
		else if (this.equals(SHORT_BUYING))
			return ((lang == 0) ? "A.A" : "Short Buying");
		
		return super.toString();
	}
	
}

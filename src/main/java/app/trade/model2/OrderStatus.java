/*
 * Lists order states with a label per language, where lang 0 gives Turkish and any other value
 * gives English.
 */
package app.trade.model2;

public enum OrderStatus {
	
	WAITING,
	PART_FILLED,
	FILLED,
	CANCELED;
	
	public String getLabel(int lang) {
		
		if (this.equals(WAITING))
			return ((lang == 0) ? "Bekleyen" : "Waiting");
		
		else if (this.equals(CANCELED))
			return ((lang == 0) ? "İptal Edilmiş" : "Canceled");
		
		else if (this.equals(FILLED))
			return ((lang == 0) ? "Gerçekleşen" : "Filled");
		
		// PART_FILLED has no branch above, so it returns its constant name "PART_FILLED".
		return super.toString();
	}

}

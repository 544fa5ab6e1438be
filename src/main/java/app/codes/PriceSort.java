/*
 * Two-way mapping between price sort options and their display labels. fromLabel matches the label
 * text exactly.
 */
package app.codes;

public enum PriceSort {
	BestOffer("1", "En İyi Satış"), LastTrade("2", "Son İşlem"), BestBid("3", "En İyi Alış"), None("-1", "-");
	private final String code, label;

	PriceSort(String code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Unrecognised labels give None; a null label makes the String switch throw
	 * NullPointerException.
	 */
	public static PriceSort fromLabel(String label) {
		switch (label) {
		case "En İyi Satış":
			return BestOffer;
		case "Son İşlem":
			return LastTrade;
		case "En İyi Alış":
			return BestBid;
		default:
			return None;
		}
	}

	public String getLabel() {
		return label;
	}
}

package app.codes;

public enum QuoteType {
	BidHigh("1"), // yükselen alış
	BidLow("2"), // düşen alış
	AskHigh("3"), // yükselen satış
	AskLow("4"), // düşen satış
	LastHigh("5"),
	LastLow("6"),
	None("-1");

	/**
	 * Starts empty. setLabel changes the single shared constant for every user.
	 */
	private String label = "";

	QuoteType(String code) {
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

/*
 * Trend directions paired with display labels, looked up again from that label text.
 */
package app.codes;

public enum TrendDirection {
	High("1", "Yukarı Yönlü"), Low("2", "Aşağı Yönlü"), None("-1", "-");
	private final String label;

	TrendDirection(String code, String label) {
		this.label = label;
	}

	/**
	 * An exact, case-sensitive match is needed; any other label gives None.
	 */
	public static TrendDirection fromLabel(String label) {
		switch (label) {
		case "Yukarı Yönlü":
			return High;
		case "Aşağı Yönlü":
			return Low;
		default:
			return None;
		}
	}

	public String getLabel() {
		return label;
	}
}

/*
 * Lists single-letter instrument kinds and maps them to and from display names.
 */
package app.trade.model2;

public enum InstrumentType {
	
	S,
	O,
	F,
	V,
	I,
	M,
	N,
	C,
	R,
	X,
	Z,
	B,
	E,
	D;
	
	/**
	 * Only "Hisse", "Opsiyon" and "Vadeli" are recognised. Any other name falls back to S, so
	 * fromName(V.toString()) yields S, not V. A null name throws NullPointerException from the
	 * string switch.
	 */
	public static InstrumentType fromName(String name) {

		InstrumentType type = InstrumentType.S;
		
		switch (name) {
		
			case "Hisse": type = InstrumentType.S; break;
			case "Opsiyon": type = InstrumentType.O; break;
			case "Vadeli": type = InstrumentType.F; break;
			
		}
		
		return type;
		
	}

	/**
	 * Each constant returns its display label. Only S, O and F round-trip through fromName.
	 */
	@Override
	public String toString() {
		
		if (this.equals(S)) return "Hisse";
		else if (this.equals(O)) return "Opsiyon";
		else if (this.equals(F)) return "Vadeli";
		else if (this.equals(V)) return "Varant";
		else if (this.equals(I)) return "Endeks";
		else if (this.equals(M)) return "Borsa Yatırım Fonu";
		else if (this.equals(N)) return "Fon";
		else if (this.equals(C)) return "Sertifika";
		else if (this.equals(R)) return "Right (Rüchan Hakkı v.s.)";
		else if (this.equals(X)) return "Forex";
		else if (this.equals(Z)) return "Para Piyasası (Money Market)";
		else if (this.equals(B)) return "Sabit Getirili (Fixed Income)";
		else if (this.equals(E)) return "Emtia (Commodity)";
		else if (this.equals(D)) return "Diğer";		
		
		return super.toString();
	}

}

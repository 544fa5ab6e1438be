package app.trade.model2;

import com.belmenex.android.globalMenkul.DefaultApplication;

import java.util.Iterator;

public class Instrument extends LocalizedItem {
	
	/**
	 * Scans DefaultApplication.priceTypes for the first title equal to symbol. With no match it
	 * returns a new disabled instrument with code "NotSet", which is never added to the list. A
	 * null or empty symbol gets names "-".
	 */
	public static Instrument findOrCreateBySymbol(String symbol) {
		
		Instrument instrument = null;
		
		Iterator<Instrument> iterator = DefaultApplication.priceTypes.iterator();
		while (iterator.hasNext()) {
			instrument = iterator.next();
			// Every listed instrument needs a non-null title, or this call throws.
			if (instrument.getTitle().equals(symbol)) break;
			else instrument = null;
		}		
		
		// Unknown symbol: build a disabled placeholder instrument
		if (instrument == null){
		
			String nameTr = "-";
			String nameEn = "-";
			
			if (symbol != null && !symbol.equals(""))
				nameTr = nameEn = symbol;
			
			instrument = new Instrument();
			instrument.setCode("NotSet");
			instrument.setTitle(symbol);
			instrument.setNameEn(nameEn);
			instrument.setNameTr(nameTr);
			instrument.setEnabled(false);
		}
		
		return instrument;
	}
	
	/**
	 * Returns the first instrument whose code equals code, or null when none matches; it never
	 * creates one.
	 */
	public static Instrument findByCode(String code) {
		
		Instrument instrument;
		
		Iterator<Instrument> iterator = DefaultApplication.priceTypes.iterator();
		while (iterator.hasNext()) {
			instrument = iterator.next();
			if (instrument.getCode().equals(code))
				return instrument;
		}		
		
		return null;
	}
	
	/**
	 * Same lookup and fallback as findOrCreateBySymbol, matching name against the title.
	 */
	public static Instrument findOrCreateByName(String name) {
		
		Instrument instrument = null;
		
		Iterator<Instrument> iterator = DefaultApplication.priceTypes.iterator();
		while (iterator.hasNext()) {
			instrument = iterator.next();
			if (instrument.getTitle().equals(name)) break;
			else instrument = null;
		}		
		
		// Unknown name: build a disabled placeholder instrument
		if (instrument == null){
		
			String nameTr = "-";
			String nameEn = "-";
			
			if (name != null && !name.equals(""))
				nameTr = nameEn = name;
			
			instrument = new Instrument();
			instrument.setCode("NotSet");
			instrument.setTitle(name);
			instrument.setNameEn(nameEn);
			instrument.setNameTr(nameTr);
			instrument.setEnabled(false);
		}
		
		return instrument;
	}

	
	/**
	 * Two instruments are equal when their codes are equal; titles and names are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		return getCode().equals(((Instrument)o).getCode());
	}

	public boolean isMargin() {
		return code.equals("MLM") || code.equals("MPY");
	}

	public boolean isPys() {
		return code.equals("PYS");
	}
	
	public boolean isDerivative() {
		// MPY counts as both margin and derivative, PYS as both PYS and derivative.
		return code.equals("PYS") || code.equals("MPY") || code.equals("PLM") || code.equals("PKP");
	}
	
}

/*
 * Builds a map from the keys FUTURES and OPTION to SecurityGroup objects whose legs are TickSpec
 * entries taken from SymbolFetcher. Every fetched leg is first indexed by its trimmed symbol text.
 * Each item element of the response then finds its leg through the NAME tag and copies its type,
 * price group and group name onto that leg in place. Finally, each enriched leg is attached to the
 * group whose name equals its new full name.
 */
package app.alrerio.response;

import app.trading.ErrorLogger;
import app.trading.SymbolFetcher;
import holder.ValueHolder;
import app.trading.model.SecurityGroup;
import app.trading.model.TickSpec;
import c.d.a.a.xml.XmlParser;
import app.trade.model2.InstrumentType;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class FuturesListHandler extends XmlParser {

	@Override
	public Object parse(final Document document) {
		return buildInstrumentMap(document);
	}

	public Object buildInstrumentMap(final Document document) {
		HashMap<String, SecurityGroup> securities = new HashMap<String, SecurityGroup>();
		final ArrayList<TickSpec> myGroups = new ArrayList<TickSpec>();
		final HashMap<String, TickSpec> groupMap = new HashMap<String, TickSpec>();

		ValueHolder<HashMap<String, SecurityGroup>> VOPSecurities = SymbolFetcher.fetchSymbols();
		for (String key : VOPSecurities.getValue().keySet()) {
			for (TickSpec leg : VOPSecurities.getValue().get(key).getLegs()) {
				// If two fetched legs trim to the same symbol, the later one replaces the earlier
				// in the index.
				groupMap.put(leg.getSymbolText().trim(), leg);
			}
		}

		try {
			final NodeList gidElements = document.getDocumentElement().getElementsByTagName("item");
			SecurityGroup VIOP = new SecurityGroup();
			VIOP.setType(InstrumentType.F);
			VIOP.setCode("VADELİ");
			VIOP.setName("FUTURES");
			securities.put("FUTURES", VIOP);

			SecurityGroup OPT = new SecurityGroup();
			OPT.setType(InstrumentType.O);
			OPT.setCode("OPSİYON");
			OPT.setName("OPTION");
			securities.put("OPTION", OPT);
			// reset per item: an item without a NAME tag matches no leg
			TickSpec tick = null;
			for (int i = 0; i < gidElements.getLength(); i++) {
				tick = null;
				final NodeList detailList = gidElements.item(i).getChildNodes();
				String securityGroup = "";
				String icKod = "";
				InstrumentType itype = null;
				for (int j = 0; j < detailList.getLength(); j++) {
					final String value = getNodeText(detailList.item(j));
					final String tagName = detailList.item(j).getNodeName();
					if (tagName.equals("FI_TYPE")) {
						// Any FI_TYPE other than FUTURES, including an empty one, is typed as an
						// option.
						itype = value.equals("FUTURES") ? InstrumentType.F : InstrumentType.O;
						securityGroup = value;
					} else if (tagName.equals("FIN_INST_ID")) {
						icKod = value;
					} else if (tagName.equals("NAME")) {
						tick = groupMap.get(value);
					}
				}
				if (tick != null) {
					tick.setType(itype);
					tick.setPriceGroup(icKod);
					// The order of these two setters matters: code takes the old full name before
					// fullName is overwritten with the FI_TYPE value, which later selects the
					// group.
					tick.setCode(tick.getFullName());
					tick.setFullName(securityGroup);
					myGroups.add(tick);
				}
			}
		} catch (Exception e) {
			// A failure part way through is logged, and the legs enriched before it are still
			// grouped below.
			ErrorLogger.logError(e);
		}

		for (TickSpec tick : myGroups) {
			SecurityGroup sg = securities.get(tick.getFullName());
			// A leg is dropped if its FI_TYPE names neither group or if its item had no
			// FIN_INST_ID.
			if(sg != null && tick.getPriceGroup() != null && tick.getPriceGroup().length() > 0) {
				sg.getLegs().add(tick);
			}
		}

		return securities;
	}
}

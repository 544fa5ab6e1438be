/*
 * Builds security groups from "CON:" lines, using the symbols SymbolFetcher already holds. A new
 * leg is made for each contract line. Its limits, tick size and precision are copied from a known
 * instrument with the same symbol, or otherwise read from the line. After all lines are read, each
 * leg is attached to the group stored under its full name, and the map of groups is returned.
 */
package app.parsers.market;

import app.instrument.Instrument;
import app.parsers.LineParser;
import app.trade.model2.InstrumentType;
import app.trading.ErrorLogger;
import app.trading.SymbolFetcher;
import app.trading.model.SecurityGroup;
import app.trading.model.TickSpec;
import holder.ValueHolder;
import order.OptionType;

import java.util.ArrayList;
import java.util.HashMap;

public class ContractParser extends LineParser {
	@Override
	public HashMap<String, SecurityGroup> parse(String[] lines) {
		HashMap<String, SecurityGroup> optionMap = new HashMap<>();
		SecurityGroup group;
		ArrayList<TickSpec> options = new ArrayList<TickSpec>();
		TickSpec leg, legTemp;
		HashMap<String, Instrument> temp = new HashMap<>();
		// Known instruments are indexed by symbol text so that later lines can reuse their
		// settings.
		ValueHolder<HashMap<String, SecurityGroup>> pre = SymbolFetcher.fetchSymbols();
		for (String k : pre.getValue().keySet()) {
			for (Instrument i : pre.getValue().get(k).getLegs())
				temp.put(i.getSymbolText(), i);
		}
		for (int i = 2; i < lines.length; i++) {
			System.out.println(lines[i]);
			try {
				String[] vis = lines[i].split("\\|");
				if (matchTag(vis, "CON:")) {
					leg = new TickSpec();
					leg.updateSymbol(nextToken());
					String desc = nextToken();
					try {
						// The exchange is the description's text before the first '-' plus "E":
						// "ABC-X 1" gives "ABCE". A failure leaves it unset.
						leg.setExchange(desc.split("-")[0] + "E");
					} catch (Exception e) {
					}
					SymbolFetcher.symbolNames.add(leg.getSymbolText());
					String key = nextToken();
					leg.setFullName(key);
					group = new SecurityGroup();
					// The group code comes from the fetched group with this key when one exists;
					// otherwise the key itself is used.
					group.setCode((pre.getValue().get(key) == null ? key : pre.getValue().get(key).getCode()));
					if (key.equalsIgnoreCase("OANA") || key.equalsIgnoreCase("EOAN")) {
						group.setType(InstrumentType.O);
						leg.setType(InstrumentType.O);
					} else {
						group.setType(InstrumentType.F);
						leg.setType(InstrumentType.F);
					}
					// A later line with the same key replaces this group. Legs are attached only
					// at the end, so all of them go to the last group stored.
					optionMap.put(key, group);
					String[] descParts = desc.split(" ");
					if (group.getType() == InstrumentType.O) {
						// For options, the last character of the description's second
						// space-separated word is the option code: "X 120C" gives 'C'.
						leg.setUnit(OptionType.fromCode(descParts[1].trim().charAt(descParts[1].trim().length() - 1)));
					}
					// This field is read only to move the cursor past it.
					getDouble();
					if ((legTemp = (TickSpec) temp.get(leg.getSymbolText())) != null) {
						leg.setEnabled(legTemp.isEnabled());
						leg.setPrecision(legTemp.getPrecision());
						leg.setDecimals(legTemp.getDecimals());
						leg.setLowerLimit(legTemp.getLowerLimit());
						leg.setUpperLimit(legTemp.getUpperLimit());
						leg.setTickSize(legTemp.getTickSize());
					} else {
						// These three reads take the next three fields in order, so they must stay
						// in this order.
						leg.setLowerLimit(getDouble());
						leg.setUpperLimit(getDouble());
						leg.setTickSize(getDouble());
						leg.setPrecision(2);
					}
					options.add(leg);
				}
			} catch (Exception e) {
				ErrorLogger.logError(e);
			}
		}
		// Legs whose full name has no group in the map are dropped.
		for (TickSpec option : options) {
			group = optionMap.get(option.getFullName());
			if (group != null)
				group.getLegs().add(option);
		}
		return optionMap;
	}
}

/*
 * Rebuilds the market catalogue from "MAR:" group lines and "CON:" contract lines. It replaces the
 * shared symbol-name and pending-trade lists, then fills them with each contract parsed. Contract
 * fields are read strictly in sequence, so every read depends on the ones before it. Legs are
 * attached to their group by full name after all lines are read, and the group map is returned.
 */
package app.parsers.market;

import app.parsers.LineParser;
import app.trade.model2.InstrumentType;
import app.trading.ErrorLogger;
import app.trading.SymbolFetcher;
import app.trading.model.SecurityGroup;
import app.trading.model.TickSpec;
import com.belmenex.android.globalMenkul.DefaultApplication;
import order.ExerciseStyle;
import order.OptionType;
import order.SettlementType;

import java.util.ArrayList;
import java.util.HashMap;

public class MarketParser extends LineParser {
	@Override
	public HashMap<String, SecurityGroup> parse(String[] lines) {
		HashMap<String, SecurityGroup> optionMap = new HashMap<>();
		SecurityGroup group;
		// New lists are assigned rather than cleared, so any code still holding the old lists
		// keeps the previous contents.
		SymbolFetcher.symbolNames = new ArrayList<>();
		ArrayList<TickSpec> options = new ArrayList<TickSpec>();
		DefaultApplication.pendingTrades = new ArrayList<>();
		TickSpec option;
		Integer decimal;
		int decimalDefault = 2;
		for (int i = 2; i < lines.length; i++) {
			try {
				String[] vis = lines[i].split("\\|");
				if (matchTag(vis, "MAR:")) {
					group = new SecurityGroup();
					String key = nextToken();
					group.setName(key);
					// A group key ending in "O" is typed as O; every other key is typed as F.
					if(key.endsWith("O")) {
						group.setType(InstrumentType.O);
					} else
						group.setType(InstrumentType.F);
					group.setCode(nextToken());
					optionMap.put(key, group);
				} else if (!matchTag(vis, "VER:") && matchTag(vis, "CON:")) {
					option = new TickSpec();
					// The reads below follow the field order of the line; adding or dropping one
					// shifts every later field.
					option.onCountChanged(getInt());
					option.onNameChanged(nextToken());
					option.setSymbol(nextToken());
					SymbolFetcher.symbolNames.add(option.getSymbolText());
					option.setFullName(nextToken());
					String desc = nextToken();
					option.setNote(desc);
					decimal = getInt();
					option.onFlagChanged(getBoolean());
					option.setEnabled(getBoolean());
					option.onToggle(getBoolean());
					option.onDescriptionChanged(nextToken());
					// Enum valueOf throws on an unknown or null name. The catch below then logs
					// the error, and the contract is not added.
					option.setType(InstrumentType.valueOf(nextToken()));
					option.setExchange(nextToken());
					option.onSourceChanged(ExerciseStyle.fromCode(getChar()));
					option.onRateChanged(getDouble());
					option.setUnit(OptionType.fromCode(getChar()));
					option.onStateChanged(SettlementType.fromCode(getChar()));
					option.onQuantityChanged(getDouble());
					option.setDecimals(getInt());
					option.onValueChanged(getDouble());
					option.onNoteChanged(nextToken());
					option.onTagChanged(nextToken());
					option.onCommentChanged(nextToken());
					option.onCodeChanged(nextToken());
					option.setTickSize(getDouble());
					option.setLowerLimit(getDouble());
					option.setUpperLimit(getDouble());
					option.setReferencePrice(getDouble());
					option.onDateChanged(getDate());
					option.onSymbolChanged(nextToken());
					option.onPriceChanged(getDouble());
					option.onLimitChanged(getDouble());
					option.setLastPrice(getDouble());
					option.onExpiryChanged(getDate());
					option.setBaseValue(getDouble());
					// When the decimals field is missing or 0, precision comes from the tick size.
					// For a tick of 0.05, "0.05" splits to "05", giving 2. A tick of 1.0 gives 1.
					// A null or zero tick, or any failure, gives the default of 2.
					if (decimal == null || decimal == 0) {
						try {
							// derive the precision from the digits after the decimal point of the tick size
							Double price = option.getTickSize();
							if (price == null || price == 0)
								decimal = decimalDefault;
							else {
								decimal = String.valueOf(price).split("\\.")[1].length();
							}
						} catch (Exception e) {
							decimal = decimalDefault;
						}
					}
					option.setPrecision(decimal);
					options.add(option);
					// The same object goes into both the group's legs and the shared pending list.
					DefaultApplication.pendingTrades.add(option);
				}
			} catch (Exception e) {
				ErrorLogger.logError(e);
			}
		}
		// Contracts whose full name has no matching group are left out of the result.
		for (TickSpec option2 : options) {
			group = optionMap.get(option2.getFullName());
			if (group != null)
				group.getLegs().add(option2);
		}
		return optionMap;
	}
}

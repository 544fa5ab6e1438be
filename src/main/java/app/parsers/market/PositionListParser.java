/*
 * Reads "VPS:" lines into PositionRow objects holding name, ISIN and lot limits. An error on one
 * line is logged, and that line is skipped.
 */
package app.parsers.market;

import app.parsers.LineParser;
import app.table.rows.PositionRow;
import app.trading.ErrorLogger;
import app.trading.model.SymbolInfo;

import java.util.ArrayList;

public class PositionListParser extends LineParser {
	@Override
	public ArrayList<SymbolInfo> parse(String[] lines) {
		ArrayList<SymbolInfo> positions = new ArrayList<>();
		SymbolInfo position;
		for (int i = 2; i < lines.length; i++) {
			try {
				String[] vis = lines[i].split("\\|");
				if (matchTag(vis, "VPS:")) {
					position = new PositionRow();
					// The first field after the tag is read only to move the cursor past it.
					nextToken();
					position.setName(nextToken());
					position.setIsin(nextToken());
					position.setMinLot(getInt());
					position.setMaxLot(getInt());
					positions.add(position);
				}
			} catch (Exception e) {
				ErrorLogger.logError(e);
			}
		}
		return positions;
	}
}

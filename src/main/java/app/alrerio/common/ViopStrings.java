/*
 * Holds shared static lookup data for the derivatives screens: service and parser singletons
 * created once at class load, two-column label tables with a Turkish entry first and an English
 * entry second, a label-to-column table, and a cache map. getContractHeaders is the only method;
 * it builds the contract header table on each call and adds a session column depending on the
 * subscription level and the caller's flag. All fields are static, so every reader shares the same
 * instances and the same map contents.
 */
package app.alrerio.common;

import app.broker.remote.HcpRequestBuilder;
import app.broker.remote.IseViopClient;
import app.broker.remote.ReportFormatter;
import app.broker.remote.XmlResponseHandler;
import app.instrument.MarketDataService;
import app.instrument.XmlWriter;
import app.market.MarketSymbols;
import app.parsers.ResponseParser;
import app.trade.model2.ShortSellingStatus;
import app.trading.model.SecurityGroup;
import app.alrerio.dispatch.VopRequestDispatcher;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ViopStrings {

    /**
     * Created when the class is first loaded; primaryService and alternateService are two separate
     * MarketDataService instances of different classes.
     */
    public static final MarketDataService primaryService = new MarketSymbols();

    public static final XmlWriter secondaryService = new XmlResponseHandler();

    public static final ReportFormatter requestFactory = new HcpRequestBuilder();

    /**
     * Holds INACTIVE at index 0 and ACTIVE at index 1, so a position in this array maps directly
     * to a status.
     */
    public static final ShortSellingStatus[] marketTypes = {
            ShortSellingStatus.INACTIVE,
            ShortSellingStatus.ACTIVE,
    };

    public static final String[][] loginLabels = {
            {"Musteri No", "Customer No"},
            {"Pin", "Pin"},
            {"Şifre", "Password"}
    };

    /**
     * Some rows repeat the Turkish text in the English slot, so both languages show the same word
     * there.
     */
    public static final String[][] orderLabels = {
            {"Hisse", "Symbol"},
            {"Adet", "Quantity"},
            {"Maliyet", "Maliyet"},
            {"Fiyat", "Price"},
            {"Toplam Maliyet", "Total Maliyet"},
            {"Toplam Değer", "Total Value"},
            {"Kar/Zarar", "Profit"},
            {"Kar/Zarar %", "Profit %"}
    };

    public static final String[][] orderFieldLabels = {
            {"Hisse", "Stock"},
            {"A/S", "Transaction Type"},
            {"Adet", "Quantity"},
            {"Fiyat", "Price"},
            {"G.Fiyat", "F.Price"},
            {"Kalan", "Remaining"},
            {"Görünen Adet", "Görünen Adet"},
            {"Durum", "Status"},
            {"Ana Emir", "Main Order"},
            {"Ref.No", "Ref.No"},
            {"Tutar", "Amount"},
            {"G.Tutar", "F.Amount"},
            {"Süre Tipi", "Time"},
            {"Geçerlilik Tarihi", "Expire Date"},
            {"Valor Tarihi", "Valor Tarihi"},
            {"Gönderilme Tarihi", "Gönderilme Tarihi"},
            {"Fiyat Tipi", "Price Type"}
    };

    public static final ResponseParser orderTypeProvider = new VopRequestDispatcher();

    public static final MarketDataService alternateService = new IseViopClient();

    /**
     * Explicitly null, so any caller that uses it as a string must handle null.
     */
    public static final String emptyValue = null;

    public static final String[][] futuresLabels = {
            {"Sözleşme", "Contract"},
            {"Uzun / Kısa", "Long /Short"},
            {"Adet", "Units"},
            {"Uzlaş. Fiy.", "Agg. Price"},
            {"Maliyet", "Cost"},
            {"Kar/Zarar", "Profit/Loss"},
    };

    public static final String[][] optionLabels = {
            {"Sözleşme", "Contract"},
            {"Uzun/Kısa", "Long/Sort"},
            {"Fiyat", "Price"},
            {"Adet", "Quantity"},
            {"Alınan", "Buy"},
            {"Satılan", "Sell"},
            {"Tarih", "Date"},
    };

    // Localized label paired with a column index.
    public static final Object[][] columnIndexes = {
            {TradeActivity.texts[179][BaseActivity.languageIndex], 2},
            {TradeActivity.texts[85][BaseActivity.languageIndex], 3},
            {TradeActivity.texts[111][BaseActivity.languageIndex], 6},
            {TradeActivity.texts[112][BaseActivity.languageIndex], 7},
            {TradeActivity.texts[181][BaseActivity.languageIndex], 9},
            {TradeActivity.texts[178][BaseActivity.languageIndex], 10},
    };

    /**
     * Returns a new array on each call, with 18 fixed rows plus a trailing Seans/Session row only
     * when the subscription level is above 2 and isSessionType is true. For example, level 3 with
     * true gives 19 rows, while level 3 with false or level 2 with true gives 18. The same above-2
     * level test guards the SeansTipi element in SaveFutureOrderRequest.
     */
    public static final String[][] getContractHeaders(boolean isSessionType) {

        ArrayList<String[]> headers = new ArrayList<String[]>();
        String[][] oldHeaders = {
                {"Sözleşme", "Contract"},
                {"A/S", "B/S"},
                {"Adet", "Amount"},
                {"Emir Tipi", "Price Type"},
                {"Süre Tipi", "Order Validaty Type"},
                {"Fiyat", "Price"},
                {"Söz.Büy.", "Söz.Büy."},
                {"Durum", "Status"},
                {"Karşılanan Miktar", "Karşılanan Miktar"},
                {"Vade Sonu", "Expire Date"},
                {"Emir Saati", "Order Time"},
                {"Emir Ref. No", "Order Ref. No"},
                {"Ref. No", "Ref. No"},
                {"Açıklama", "Description"},
                {"Şart Sözleşmesi", "Trigger Contract"},
                {"Şart Fiyatı", "Stop Price"},
                {"Şart Fiyat Tipi", "Trigger Price Type"},
                {"Şart Fiyat Yönü", "Trigger Price Side Type"}
        };
        headers.addAll(Arrays.asList(oldHeaders));
        int subscription = DefaultApplication.getSubscriptionLevel();
        if (subscription > 2 && isSessionType) {
            headers.add(new String[]{"Seans", "Session"});
        }
        // The inner arrays allocated here are then replaced by the row references from the list,
        // so each row is the array literal built above for this call.
        String[][] result = new String[headers.size()][2];
        for (int i = 0; i < headers.size(); i++) {
            result[i] = headers.get(i);
        }
        return result;
    }

    /**
     * Mutable and not final: any code can add or replace entries, and all callers share the one
     * map.
     */
    public static HashMap<String, SecurityGroup> cache = new HashMap<String, SecurityGroup>();

}

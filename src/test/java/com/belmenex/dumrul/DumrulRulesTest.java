/*
 * Exercises three rules of the client library through its process-wide singletons, calling them as
 * the app does and asserting the results. The token test saves and restores two private fields of
 * DumrulManager by reflection, so the session it sets never reaches later tests. The topic test
 * compares parser objects by identity, and the query test starts every string from a fresh
 * builder, so neither leaves shared state behind.
 */
package com.belmenex.dumrul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.protocol.Report;
import app.protocol.SecurityInfo;
import app.protocol.message.model.DepthMessage;
import app.protocol.message.model.MessengerMessage;
import app.protocol.message.model.NewsMessage;
import com.belmenex.dumrul.mqtt.MtxMqttConnectionManager;
import com.belmenex.dumrul.rest.request.NewsQuery;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the library's calls rest on: token expiry parsing, topic-to-parser matching, news query building. */
@RunWith(RobolectricTestRunner.class)
public class DumrulRulesTest {

    /**
     * Builds a dotted three-part token whose middle part is the claims JSON in UTF-8,
     * base64url-encoded without padding; the outer parts are constant because only the claims are
     * checked here.
     */
    private static String token(String claims) {
        return "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".s";
    }

    @Test
    public void tokenExpiryComesFromTheExpClaimInSeconds() throws Exception {
        // the manager is a process-wide singleton: its session is put back afterwards for later tests
        Field token = DumrulManager.class.getDeclaredField("token");
        Field expDate = DumrulManager.class.getDeclaredField("expDate");
        token.setAccessible(true);
        expDate.setAccessible(true);
        Object savedToken = token.get(DumrulManager.INSTANCE);
        Object savedExpDate = expDate.get(DumrulManager.INSTANCE);
        try {
            // base64url, as tokens come: this payload encodes with a '_'
            DumrulManager.INSTANCE.setToken(token("{\"sub\":\"??~\",\"exp\":1765000000}"));
            // The exp claim is in seconds and the expiry calendar in milliseconds: 1765000000 s
            // times 1000 gives 1765000000000 ms.
            assertEquals(1765000000000L, DumrulManager.INSTANCE.getExpDate().getTimeInMillis());
            // A string with no dots has no claims part, and setToken fails with
            // ArrayIndexOutOfBoundsException.
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> DumrulManager.INSTANCE.setToken("nodots"));
            // A non-numeric exp fails with NumberFormatException rather than being skipped.
            assertThrows(NumberFormatException.class, () -> DumrulManager.INSTANCE.setToken(token("{\"exp\":\"soon\"}")));
            // Neither failed call changed the expiry set by the good token.
            assertEquals(1765000000000L, DumrulManager.INSTANCE.getExpDate().getTimeInMillis());
        } finally {
            // Restored in finally, so even a failing assertion puts the singleton's session back.
            token.set(DumrulManager.INSTANCE, savedToken);
            expDate.set(DumrulManager.INSTANCE, savedExpDate);
        }
    }

    @Test
    public void topicsPickTheirParserByTheSegmentAfterTheLastMx() {
        MtxMqttConnectionManager mqtt = MtxMqttConnectionManager.INSTANCE;
        // assertSame demands the very instance that each message type's parser() returns, not just
        // an equal one.
        assertSame(Report.parser(), mqtt.findParser("mx/symbol/GARAN"));
        assertSame(SecurityInfo.parser(), mqtt.findParser("mx/trade/THYAO"));
        assertSame(DepthMessage.parser(), mqtt.findParser("tenant/mx/depth/AKBNK"));
        assertSame(NewsMessage.parser(), mqtt.findParser("mx/news"));
        assertSame(MessengerMessage.parser(), mqtt.findParser("mx/user/messenger/42"));
        // A segment with no known parser gives null rather than an exception.
        assertNull(mqtt.findParser("mx/unknown/X"));
    }

    @Test
    public void newsQueryJoinsTermsAndLetADateOverrideTheRange() {
        assertEquals("", new NewsQuery.Builder().build().toRequestString());
        NewsQuery.Builder builder = new NewsQuery.Builder().content("gold").after("2026-12-01").date("2026-12-10").before("2026-12-20")
                .symbol("GARAN").addSource("KAP").addCategory("KAP").addCategory("ECONOMY");
        // The date term replaces both before and after; content goes in bare, the other terms as
        // key:value, and categories are joined by commas in the order added.
        assertEquals("gold date:2026-12-10 symbol:GARAN source:KAP category:KAP,ECONOMY", builder.build().toRequestString());
        // With no date, before and after both appear; clearCategories drops X, so no category term
        // is written.
        assertEquals("headline:rate before:2026-12-20 after:2026-12-01",
                new NewsQuery.Builder().headLine("rate").before("2026-12-20").after("2026-12-01").addCategory("X").clearCategories().build().toRequestString());
    }
}

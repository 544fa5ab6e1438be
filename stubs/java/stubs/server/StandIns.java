/*
 * Starts every stand-in server of stubs/ (used by the README's start command and by tests).
 */
package stubs.server;

public final class StandIns {
    private StandIns() {
    }

    public static synchronized void startAll() throws Exception {
        StaticConfigServer.start();
        AgreementServer.start();
        FeedServer.start();
        FeedRest.start();
        FeedBroker.start();
        FinanceDateServer.start();
        RelatedNewsServer.start();
        ReminderServer.start();
        TradeServer.start();
        SoapServer.start();
    }
}

/*
 * Stand-in for the market-data MQTT broker and its publisher (the vendor's servers can't be had): a
 * Moquette broker with TLS on ssl://api.feedhost.example:8883 that admits user "JWT" with a token
 * FeedRest issued, puts every client on the "messenger" command topic, answers each subscription to
 * mx/symbol, mx/trade, mx/depth, mx/stats and mx/analytics with the current state computed from
 * FeedRest's trades (protobuf wire format), and publishes live news and messenger commands
 * (DISCONNECT, METAUPDATE) when publishNews / command is called.
 */
package stubs.server;

import com.google.protobuf.CodedOutputStream;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.subscriptions.ISubscriptionsDirectory;
import io.moquette.broker.subscriptions.Subscription;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Runs an in-memory Moquette MQTT broker that listens only over TLS on port 8883, with the plain
 * port disabled and anonymous clients refused. It first starts FeedRest, whose trades, prices,
 * symbols and issued tokens supply all of its data, and it admits a client only as user "JWT" with
 * a password that FeedRest.validToken accepts. The Publisher interceptor subscribes each
 * connecting client to the messenger topic through reflection into the broker's dispatcher, and it
 * keeps SUBSCRIBERS as a map from topic filter to client ids. On each subscription it publishes
 * snapshot of that filter, which takes the kind from the second path segment and the symbol from
 * the last. publishNews and command encode protobuf fields and publish them at QoS 0, not
 * retained, under the publisher's id. Both use the running broker, so start must run first; a
 * second call to start does nothing.
 */
public final class FeedBroker {
    public static final String MESSENGER_TOPIC = "messenger";
    private static final String PUBLISHER = "feed-publisher";
    private static final Map<String, Set<String>> SUBSCRIBERS = new ConcurrentHashMap<>();
    private static Server server;
    private static int liveNews;

    private FeedBroker() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        FeedRest.start();
        Properties p = new Properties();
        p.setProperty("host", System.getProperty("stubs.ip", "127.0.0.1"));
        p.setProperty("port", "disabled");
        p.setProperty("ssl_port", "8883");
        p.setProperty("jks_path", System.getProperty("stubs.keystore", "target/net/server.p12"));
        p.setProperty("key_store_type", "pkcs12");
        p.setProperty("key_store_password", "changeit");
        p.setProperty("key_manager_password", "changeit");
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("data_path", Files.createTempDirectory("feedbroker").toString());
        Server broker = new Server();
        broker.startServer(new MemoryConfig(p), Collections.singletonList(new Publisher()), null,
                (clientId, user, password) -> "JWT".equals(user) && password != null && FeedRest.validToken(new String(password)) != null,
                null);
        server = broker;
    }

    /** Clients currently subscribed to the topic. */
    public static int subscribers(String topic) {
        return SUBSCRIBERS.getOrDefault(topic, Collections.emptySet()).size();
    }

    public static int connectedClients() {
        return server == null ? 0 : server.listConnectedClients().size();
    }

    /** Publishes the next news item of the category (also searchable through FeedRest) on mx/news/all; returns its id. */
    public static String publishNews(String category) throws IOException {
        Map<String, Object> n = FeedRest.addNews(100 + liveNews++, LocalDateTime.now());
        n.put("category", Collections.singletonList(category));
        n.put("language", "TR");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(1, (String) n.get("id"));
        out.writeString(2, (String) n.get("headline"));
        out.writeString(3, (String) n.get("content"));
        out.writeString(4, (String) n.get("language"));
        out.writeString(5, (String) n.get("dailyNewsNo"));
        out.writeInt64(6, (long) n.get("timestamp"));
        out.writeBool(7, (boolean) n.get("isFlash"));
        for (Object name : (List<?>) n.get("category")) {
            out.writeString(8, (String) name);
        }
        out.flush();
        publish("mx/news/all", bytes.toByteArray());
        return (String) n.get("id");
    }

    /** Sends a messenger command; for METAUPDATE with a symbol code as content, the symbol's new JSON goes out. */
    public static void command(String code, String subject, String content) throws IOException {
        if ("METAUPDATE".equals(code)) {
            content = FeedRest.updateSymbol(content, subject);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(1, code);
        out.writeString(2, subject);
        out.writeString(3, content);
        out.flush();
        publish(MESSENGER_TOPIC, bytes.toByteArray());
    }

    private static void publish(String topic, byte[] payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.wrappedBuffer(payload)).build(), PUBLISHER);
    }

    /** Current state of a symbol/trade/depth/stats/analytics topic, or null for topics with no snapshot. */
    static byte[] snapshot(String topic) throws IOException {
        String[] parts = topic.split("/");
        if (parts.length < 3 || !"mx".equals(parts[0])) {
            return null;
        }
        String symbol = parts[parts.length - 1];
        List<Object[]> trades = FeedRest.TRADES.stream().filter(t -> t[0].equals(symbol)).collect(Collectors.toList());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        switch (parts[1]) {
            case "symbol": {
                Map<String, Object> s = FeedRest.findSymbol(symbol);
                if (s == null) {
                    return null;
                }
                out.writeSInt32(1, trades.size());
                out.writeString(2, symbol);
                out.writeString(3, (String) s.get("description"));
                if (!trades.isEmpty()) {
                    Object[] last = trades.get(trades.size() - 1);
                    out.writeDouble(5, (double) last[2]);
                    out.writeDouble(6, trades.stream().mapToDouble(t -> (double) t[2]).max().getAsDouble());
                    out.writeDouble(7, trades.stream().mapToDouble(t -> (double) t[2]).min().getAsDouble());
                    out.writeInt64(61, millis(last));
                }
                break;
            }
            case "trade": {
                if (trades.isEmpty()) {
                    return null;
                }
                Object[] last = trades.get(trades.size() - 1);
                double first = (double) trades.get(0)[2];
                out.writeString(1, symbol);
                out.writeString(2, (String) FeedRest.findSymbol(symbol).get("marketCode"));
                out.writeFloat(3, (float) (((double) last[2] - first) * 100 / first));
                out.writeInt64(4, millis(last));
                out.writeString(5, last[4] + " buys from " + last[5]);
                out.writeInt64(6, (long) last[3]);
                out.writeString(7, "TRY");
                break;
            }
            case "depth": {
                Double price = FeedRest.PRICES.get(symbol);
                if (price == null) {
                    return null;
                }
                out.writeString(1, symbol);
                out.writeInt64(2, 1);
                out.writeDouble(3, Math.round(price * 100 - 1) / 100.0);
                out.writeDouble(4, Math.round(price * 100 + 1) / 100.0);
                break;
            }
            case "stats": {
                // low / high: the equity with the lowest / highest last-to-first change; volume: most lots
                Map<String, List<Object[]>> bySymbol = FeedRest.TRADES.stream().collect(Collectors.groupingBy(t -> (String) t[0]));
                String best = null;
                double bestValue = 0;
                for (Map.Entry<String, List<Object[]>> e : bySymbol.entrySet()) {
                    List<Object[]> list = e.getValue();
                    double value = "volume".equals(symbol) ? list.stream().mapToLong(t -> (long) t[3]).sum()
                            : ((double) list.get(list.size() - 1)[2] / (double) list.get(0)[2] - 1) * ("low".equals(symbol) ? -100 : 100);
                    if (best == null || value > bestValue) {
                        best = e.getKey();
                        bestValue = value;
                    }
                }
                out.writeString(1, best);
                out.writeDouble(2, "low".equals(symbol) ? -bestValue : bestValue);
                break;
            }
            case "analytics": {
                Map<String, Object> s = FeedRest.findSymbol(symbol);
                if (s == null || s.get("underlying") == null || !FeedRest.PRICES.containsKey(s.get("underlying"))) {
                    return null;
                }
                double spot = FeedRest.PRICES.get(s.get("underlying"));
                double strike = (double) s.get("strikePrice") == 0 ? spot : (double) s.get("strikePrice");
                out.writeString(1, symbol);
                out.writeDouble(2, Math.max(0, Math.min(1, 0.5 + (spot - strike) / spot)));
                out.writeDouble(3, 0.3);
                break;
            }
            default:
                return null;
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static long millis(Object[] trade) {
        return ((LocalDateTime) trade[1]).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static final class Publisher extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return PUBLISHER;
        }

        @Override
        public void onConnect(InterceptConnectMessage msg) {
            // Server-side subscription of every client to the command topic (Moquette has no
            // public call for it, hence the reflection into its dispatcher).
            try {
                Field dispatcher = Server.class.getDeclaredField("dispatcher");
                dispatcher.setAccessible(true);
                Object postOffice = dispatcher.get(server);
                Field subscriptions = postOffice.getClass().getDeclaredField("subscriptions");
                subscriptions.setAccessible(true);
                ((ISubscriptionsDirectory) subscriptions.get(postOffice))
                        .add(new Subscription(msg.getClientID(), new Topic(MESSENGER_TOPIC), MqttQoS.AT_MOST_ONCE));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage msg) {
            SUBSCRIBERS.computeIfAbsent(msg.getTopicFilter(), k -> ConcurrentHashMap.newKeySet()).add(msg.getClientID());
            try {
                byte[] payload = snapshot(msg.getTopicFilter());
                if (payload != null) {
                    // internalPublish delivers the snapshot to every client subscribed to this
                    // filter, so clients already on the topic receive it again.
                    publish(msg.getTopicFilter(), payload);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
            SUBSCRIBERS.getOrDefault(msg.getTopicFilter(), ConcurrentHashMap.newKeySet()).remove(msg.getClientID());
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            SUBSCRIBERS.values().forEach(clients -> clients.remove(msg.getClientID()));
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            SUBSCRIBERS.values().forEach(clients -> clients.remove(msg.getClientID()));
        }

        @Override
        public void onSessionLoopError(Throwable error) {
        }
    }
}

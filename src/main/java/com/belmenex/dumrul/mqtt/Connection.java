/*
 * Holds one MQTT client for one broker URL, the listeners registered for each topic on it, and a
 * queue of topic batches waiting to be subscribed. connect builds the client and its callback. The
 * connect attempt and every subscribe, unsubscribe and queued disconnect then run one at a time on
 * an executor shared by all Connection instances, so connect must come before any of those client
 * tasks. After connectComplete the queue is drained one batch per subscribe call, and each success
 * pulls the next batch. Incoming messages are parsed and handed to listeners on a separate thread
 * pool, while connectionState tracks the lifecycle.
 */
package com.belmenex.dumrul.mqtt;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.belmenex.dumrul.DumrulManager;
import com.belmenex.dumrul.MtxLogger;
import com.belmenex.dumrul.mqtt.listener.MtxStreamListener;
import com.belmenex.android.globalMenkul.TlsOnlySocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Her bir baglanti icin yaratilacak olan sinif
 */
class Connection {

    private static final String TAG = "Connection";

    /**
     * Static, so client work for all Connection instances shares this one thread. Tasks block on
     * waitForCompletion, so each one waits for the previous task's broker round trip to finish.
     */
    private static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    //Only used for Various tasks
    private static final ThreadPoolExecutor threadPoolExecutor;

    static {
        // Sets the amount of time an idle thread will wait for a task before terminating
        int KEEP_ALIVE_TIME = 30;
        // Sets the Time Unit to seconds
        TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
        // Creates a thread pool manager
        LinkedBlockingQueue<Runnable> runnableLinkedBlockingQueue = new LinkedBlockingQueue<>();
        ThreadFactory threadFactory = new ThreadFactory() {
            // Threads are numbered from 1, so each pool thread gets a distinct name.
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "MtxMqttThread #" + mCount.getAndIncrement());
            }
        };

        int numberOfCores = Runtime.getRuntime().availableProcessors();
        // The core size is the processor count minus one, clamped to 2..4. With 8 processors,
        // min(7, 4) gives 4; with 2 processors, min(1, 4) gives 1, which is raised to 2.
        int NUMBER_OF_CORES = Math.max(2, Math.min(numberOfCores - 1, 4));

        // Runs the parsing and listener dispatch for arriving messages, away from the MQTT
        // client's callback thread.
        threadPoolExecutor = new ThreadPoolExecutor(
                // Initial pool size
                NUMBER_OF_CORES,
                // Max pool size
                numberOfCores * 2 + 1,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                runnableLinkedBlockingQueue, threadFactory);

        // Even core threads end after 30 idle seconds, so the pool can shrink to no threads while
        // no messages arrive.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    private final String url;
    /**
     * Maps each topic to its listeners. A topic is present from the moment a listener is added,
     * before any broker subscription exists. The lists are CopyOnWriteArrayList, so dispatch can
     * iterate while listeners are added or removed.
     */
    private final Map<String, List<MtxStreamListener>> topicListenerMap;
    /**
     * Each entry is one batch of topics that becomes one subscribe call, and batches are taken in
     * FIFO order.
     */
    private final BlockingDeque<List<String>> topicQueue;
    private final MqttConnectOptions options;
    /**
     * Counts reconnect attempts and is reset only by a successful connect.
     */
    private int tryCount = 0;

    /**
     * Created in connect and null until then.
     */
    private MqttAsyncClient mqttAndroidClient;
    private ConnectionState connectionState;

    /**
     * CONNECTING counts as active. DISCONNECTING records that a disconnect was asked for, so
     * connectionLost and connectComplete do not carry on with the connection.
     */
    enum ConnectionState {
        CONNECTED,
        NOT_CONNECTED,
        CONNECTING,
        DISCONNECTING
    }

    Connection(String url) {
        this.url = url;
        this.connectionState = ConnectionState.NOT_CONNECTED;
        this.topicListenerMap = new ConcurrentHashMap<>();
        this.topicQueue = new LinkedBlockingDeque<>();

        this.options = new MqttConnectOptions();
        // The options are built only here, so the token is read once, at construction.
        configureConnectOptions();
    }

    /**
     * Takes only the head batch. The remaining batches are pulled one at a time by subscribe after
     * each success, so batches never overlap.
     */
    private void checkQueueAndSubscribe() {
        if (topicQueue.size() > 0) {
            List<String> topics = topicQueue.remove();
            subscribe(topics);
        }
    }

    // Connect options: "JWT" with the session token as credentials, TLS socket factory
    private void configureConnectOptions() {
        // Paho's value 4 selects MQTT 3.1.1.
        options.setMqttVersion(4);
        options.setUserName("JWT");
        options.setPassword(DumrulManager.INSTANCE.getToken().toCharArray());
        options.setAutomaticReconnect(false);

        // Zero lets the connect attempt wait without a time limit, and keep-alive pings go every
        // 50 seconds.
        options.setConnectionTimeout(0);
        options.setKeepAliveInterval(50);
        // With a clean session the broker forgets subscriptions between connections, which is why
        // connectionLost requeues every known topic.
        options.setCleanSession(true);

        try {
            options.setSocketFactory(new TlsOnlySocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // If creating the factory fails, the options keep no custom socket factory and
            // connecting still goes ahead.
            MtxLogger.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Called when a subscribe fails on the executor thread, so the blocking disconnect below holds
     * the shared executor until it finishes. Listeners and queued batches are dropped even when
     * the connection is already inactive.
     */
    private void disconnectInternal() {
        topicListenerMap.clear();
        topicQueue.clear();

        if (!isActive()) {
            return;
        }

        MtxMqttConnectionManager.INSTANCE.removeConnection(this);
        connectionState = ConnectionState.DISCONNECTING;

        // Only a connected client needs a broker disconnect; otherwise the state drops straight to
        // NOT_CONNECTED.
        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            try {
                mqttAndroidClient.disconnect().waitForCompletion();
                MtxLogger.log(TAG, "Client disconnected. Url: " + url);
            } catch (Exception ex) {
                MtxLogger.log(TAG, ex.getMessage(), ex);
            } finally {
                connectionState = ConnectionState.NOT_CONNECTED;
            }
        } else {
            connectionState = ConnectionState.NOT_CONNECTED;
        }
    }

    /**
     * Also called again from onFailure and from connectionLost, reusing the same client and
     * options.
     */
    private void doConnect() {
        // Non-blocking connection.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    mqttAndroidClient.connect(options, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // Subscribing does not happen here but in connectComplete, which Paho
                            // calls after a successful connect.
                            tryCount = 0;
                            MtxLogger.log(TAG, "Client connected. Url: " + url);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            MtxLogger.log(TAG, "doConnect onFailure", exception);

                            // There are up to three retries after the first attempt. Failures seen
                            // at tryCount 0, 1 and 2 each retry, and the failure seen at tryCount
                            // 3 gives up, for four attempts in total.
                            if (tryCount < 3) {
                                MtxLogger.log(TAG, "IMqttActionListener Connection retrying... trycount: " + tryCount);
                                tryCount += 1;
                                doConnect();
                            } else {
                                MtxLogger.log(TAG, "IMqttActionListener Connection failed!");
                                // Giving up only removes the manager entry and changes the state;
                                // listeners and queued batches stay.
                                freeResources();
                            }
                        }
                    });
                } catch (MqttException e) {
                    // A connect call that throws at once is only logged, and the state stays
                    // CONNECTING.
                    MtxLogger.log(TAG, e.getMessage(), e);
                }
            }
        };

        singleThreadExecutor.execute(runnable);
    }

    private void freeResources() {
        MtxMqttConnectionManager.INSTANCE.removeConnection(Connection.this);
        connectionState = ConnectionState.NOT_CONNECTED;
    }

    /**
     * Registers the listener for the given topics and returns the topics that had no listener yet.
     */
    List<String> addListener(MtxStreamListener streamListener, List<String> topics) {
        List<String> topicsForSubscribe = new ArrayList<>();

        for (String topic : topics) {
            List<MtxStreamListener> topicList = topicListenerMap.get(topic);

            // Only a topic not seen before is returned. For example, with "a" already holding L1,
            // addListener(L2, [a, b]) adds L2 under both a and b and returns just [b].
            if (topicList == null) {
                topicsForSubscribe.add(topic);
                topicList = new CopyOnWriteArrayList<>();
                topicListenerMap.put(topic, topicList);
            }

            // A listener added twice for the same topic is stored once.
            if (!topicList.contains(streamListener)) {
                topicList.add(streamListener);
            }
        }

        return topicsForSubscribe;
    }

    /**
     * The batch is not subscribed now. It waits for connectComplete or for the subscribe chain to
     * reach it.
     */
    void addQueue(List<String> subscribe) {
        topicQueue.add(subscribe);
    }

    void connect() {
        connectionState = ConnectionState.CONNECTING;
        // Each connect uses a fresh random client id and in-memory persistence, so nothing from an
        // earlier session is resumed.
        String clientId = MqttClient.generateClientId();
        MemoryPersistence persistence = new MemoryPersistence();

        try {
            mqttAndroidClient = new MqttAsyncClient(url, clientId, persistence);
            // The callback is set before doConnect, so connectComplete and connectionLost also
            // cover the first connection.
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {

                @Override
                public void connectionLost(Throwable cause) {
                    // A null cause falls through to the else branch below, so it is treated like a
                    // user disconnect and not retried.
                    if (null == cause) {
                        MtxLogger.logError(TAG, "connectionLost. Cause is null!");
                    } else {
                        MtxLogger.log(TAG, "connectionLost", cause);
                        // This reason code ends the connection at once, with no retry.
                        if (cause instanceof MqttException && ((MqttException) cause).getReasonCode() == 32109) {
                            MtxLogger.logError(TAG, "Server baglantiyi kapatti!!!");
                            freeResources();
                            return;
                        }
                    }

                    if (cause != null && connectionState != ConnectionState.DISCONNECTING) {
                        if (tryCount < 3) {
                            MtxLogger.log(TAG, "IMqttActionListener Connection retry count: " + tryCount);
                            // Every topic still held is queued as one batch, to be resubscribed by
                            // connectComplete once the reconnect succeeds.
                            topicQueue.add(new ArrayList<>(topicListenerMap.keySet()));
                            tryCount += 1;
                            doConnect();
                        } else {
                            MtxLogger.log(TAG, "IMqttActionListener Connection failed!");
                            freeResources();
                        }
                    } else {
                        MtxLogger.log(TAG, "User DISCONNECT Client!");
                        freeResources();
                    }
                }

                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    // Work moves off the MQTT client's callback thread onto the pool, so parsing
                    // and listener calls do not hold up delivery of further messages.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The parser is looked up with the full topic, unlike the listener
                            // lookup below.
                            Parser<? extends MessageLite> parser = MtxMqttConnectionManager.INSTANCE.findParser(topic);

                            if (null != parser) {
                                MessageLite protoMessage;

                                try {
                                    protoMessage = parser.parseFrom(message.getPayload());
                                } catch (InvalidProtocolBufferException e) {
                                    MtxLogger.log(getClass().getSimpleName(), e.getMessage(), e);
                                    // A payload the parser rejects is logged and dropped.
                                    return;
                                }

                                // Topics containing "messenger" go only to the manager and never
                                // reach the registered listeners.
                                if (topic.contains("messenger")) {
                                    MtxMqttConnectionManager.INSTANCE.handleMessengerMessage(protoMessage);
                                    return;
                                }

                                //TODO Bu yol iyi bir yol degil
                                int i = topic.lastIndexOf("mx/");
                                // Listener keys are the text from the last "mx/" onward. For
                                // example, the topic "x/mx/quotes" is looked up as "mx/quotes".
                                String topicKey = topic.substring(i);
                                List<MtxStreamListener> listeners = topicListenerMap.get(topicKey);

                                if (listeners == null) {
                                    return;
                                }

                                for (MtxStreamListener streamListener : listeners) {
                                    // The loop walks a snapshot of the CopyOnWriteArrayList, so a
                                    // listener removed during dispatch may still get this message.
                                    // The flag is true only when the full topic starts with
                                    // "mx/user".
                                    streamListener.onMessageArrived(topic, topic.startsWith("mx/user"), protoMessage);
                                }
                            } else {
                                MtxLogger.log(TAG, "No Message parser for topic: " + topic);
                            }
                        }
                    };

                    threadPoolExecutor.execute(runnable);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    MtxLogger.log(TAG, "deliveryComplete");
                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    MtxLogger.log(TAG, "MqttCallbackExtended connectComplete");
                    // A disconnect requested while connecting leaves the state DISCONNECTING or
                    // NOT_CONNECTED, and the new connection is then closed instead of used.
                    if (connectionState == ConnectionState.DISCONNECTING || connectionState == ConnectionState.NOT_CONNECTED) {
                        queueClientDisconnect();
                        return;
                    }
                    connectionState = ConnectionState.CONNECTED;

                    // Since we are connected
                    checkQueueAndSubscribe();
                }
            });

            // Finally connect
            doConnect();

        } catch (MqttException e) {
            MtxLogger.log(TAG, e.getMessage(), e);
        }
    }

    /**
     * Unlike disconnectInternal, the broker disconnect is queued on the executor. The caller does
     * not block, and tasks already queued run first.
     */
    void disconnectClient() {
        // Clearing first means messages still arriving find no listeners.
        topicListenerMap.clear();
        topicQueue.clear();

        if (!isActive()) {
            return;
        }

        connectionState = ConnectionState.DISCONNECTING;

        MtxMqttConnectionManager.INSTANCE.removeConnection(this);

        if (mqttAndroidClient != null && mqttAndroidClient.isConnected()) {
            queueClientDisconnect();
        } else {
            connectionState = ConnectionState.NOT_CONNECTED;
        }
    }

    /** Queues the client's disconnect behind pending tasks; the state becomes NOT_CONNECTED after it. */
    private void queueClientDisconnect() {
        final Runnable runnable = new Runnable() {
            public void run() {
                try {
                    mqttAndroidClient.disconnect().waitForCompletion();
                    MtxLogger.log(TAG, "Client disconnected. Url: " + url);
                } catch (Exception ex) {
                    MtxLogger.log(TAG, ex.getMessage(), ex);
                } finally {
                    connectionState = ConnectionState.NOT_CONNECTED;
                }
            }
        };

        singleThreadExecutor.execute(runnable);
    }

    ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Scans every topic, so the cost grows with the number of topics held.
     */
    public List<String> getTopicsForListener(MtxStreamListener streamListener) {
        List<String> topics = new ArrayList<>();

        for (String topic : topicListenerMap.keySet()) {
            if (topicListenerMap.get(topic).contains(streamListener)) {
                topics.add(topic);
            }
        }

        return topics;
    }

    public String getUrl() {
        return url;
    }

    boolean isActive() {
        return connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.CONNECTING;
    }

    boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    boolean isDisconnecting() {
        return connectionState == ConnectionState.DISCONNECTING;
    }

    /**
     * Only topics whose list held this listener and is now empty are unsubscribed; topics whose
     * lists were already empty are left alone.
     */
    void removeListener(MtxStreamListener streamListener) {
        List<String> topicsForUnsubscribe = new ArrayList<>();

        for (Map.Entry<String, List<MtxStreamListener>> stringArrayListEntry : topicListenerMap.entrySet()) {
            if (stringArrayListEntry.getValue().remove(streamListener)) {
                if (stringArrayListEntry.getValue().isEmpty()) {
                    topicsForUnsubscribe.add(stringArrayListEntry.getKey());
                }
            }
        }

        if (!topicsForUnsubscribe.isEmpty()) {
            unsubscribe(topicsForUnsubscribe);
        }
    }

    void removeListenerForTopics(MtxStreamListener streamListener,
                                 List<String> topics) {
        List<String> topicsForUnsubscribe = new ArrayList<>();

        for (String topic : topics) {
            List<MtxStreamListener> listeners = topicListenerMap.get(topic);

            if (listeners != null) {
                if (listeners.remove(streamListener)) {
                    if (listeners.isEmpty()) {
                        topicsForUnsubscribe.add(topic);
                    }
                }
            }
        }

        if (!topicsForUnsubscribe.isEmpty()) {
            unsubscribe(topicsForUnsubscribe);
        }
    }

    /**
     * The task uses the client created by connect, so connect must have run first.
     */
    void subscribe(final List<String> topics) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String[] topicArray = new String[topics.size()];
                topicArray = topics.toArray(topicArray);
                int[] qos = new int[topicArray.length];
                // All topics are subscribed with QoS 0.
                Arrays.fill(qos, 0);

                try {
                    // Waiting here keeps the executor busy until the broker answers, so the next
                    // batch taken by checkQueueAndSubscribe starts only after this one.
                    mqttAndroidClient.subscribe(topicArray, qos).waitForCompletion();
                    MtxLogger.log(TAG, "subscribe onSuccess. topics : " + topics.toString());

                    checkQueueAndSubscribe();
                } catch (MqttException e) {
                    MtxLogger.log(TAG, "subscribe onFailure", e);
                    // A failed subscribe tears down the whole connection, dropping every listener
                    // and queued batch.
                    disconnectInternal();
                }
            }
        };

        singleThreadExecutor.execute(runnable);
    }

    void unsubscribe(final List<String> topics) {
        for (String topic : topics) {
            // Entries are removed locally before the broker call, so dispatch stops for them even
            // if the unsubscribe fails.
            topicListenerMap.remove(topic);
        }

        // With no topics left, any connection other than the manager's messenger connection
        // disconnects instead of unsubscribing.
        if (topicListenerMap.isEmpty() && !this.equals(MtxMqttConnectionManager.INSTANCE.getConnectionForMessenger())) {
            disconnectClient();
            return;
        }

        // Without a client, connect was never called, so the broker holds no subscription to
        // remove.
        if (mqttAndroidClient == null) {
            return;
        }

        final Runnable runnable = new Runnable() {
            public void run() {
                String[] topics_ = new String[topics.size()];
                topics_ = topics.toArray(topics_);

                try {
                    mqttAndroidClient.unsubscribe(topics_).waitForCompletion();
                    MtxLogger.log(TAG, "unsubscribe success. topics : " + topics.toString());
                } catch (MqttException e) {
                    // A failure is only logged; the local entries are already gone.
                    MtxLogger.log(TAG, e.getMessage(), e);
                }
            }
        };

        singleThreadExecutor.execute(runnable);
    }
}

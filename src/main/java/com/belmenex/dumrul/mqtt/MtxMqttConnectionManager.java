/*
 * Enum singleton that keeps MQTT connections keyed by broker URL and protobuf parsers keyed by
 * topic prefix. sendRequest opens the messenger connection if needed and turns a request's symbols
 * into subcategories through findMqttParam. It builds one topic per symbol from the "mqtt" tree of
 * getTopach(), using an exception topic where a symbol field matches, and looks up each topic's
 * broker URL in getDiscovery(). It then drops the listener from topics it no longer asks for and
 * attaches it to an existing or new connection by state. The messenger connection is tied to
 * NewsManager: opening it subscribes news, and closing it clears the news lists.
 */
package com.belmenex.dumrul.mqtt;

import app.protocol.message.model.AnalyticsMessage;
import app.protocol.message.model.DepthMessage;
import app.protocol.message.model.MessengerMessage;
import app.protocol.message.model.NewsMessage;
import app.protocol.Report;
import app.protocol.SecurityInfo;
import app.protocol.SettingsConfig;
import app.protocol.message.model.StatsMessage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;
import com.belmenex.dumrul.DumrulManager;
import com.belmenex.dumrul.JsonUtil;
import com.belmenex.dumrul.MtxLogger;
import com.belmenex.dumrul.eventbus.MessengerDisconnectEvent;
import com.belmenex.dumrul.mqtt.request.SubscriptionRequest;
import com.belmenex.dumrul.realm.DumrulRealmHelper;
import com.belmenex.dumrul.rest.model.Symbol;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum MtxMqttConnectionManager {
  INSTANCE;

  private static final String TAG = "MqttManager";

  /**
   * Keyed by broker URL; the same Connection object can in principle sit under several keys, which
   * removeConnection handles by matching values.
   */
  private final Map<String, Connection> connectionMap = new ConcurrentHashMap<>();
  /**
   * Plain HashMap filled in the constructor; putMessageParser can add or replace entries later.
   */
  private final Map<String, Parser<? extends MessageLite>> parserMap = new HashMap<>();
  private Connection connectionForMessenger;


  MtxMqttConnectionManager() {
    putDefaultParsers();
  }

  /**
   * Stats types use only the first param as a single subcategory. COMPUTEDVALUES maps each symbol
   * type "V" to "warrant" and "O" to "option", and any other or unknown symbol throws. Update,
   * depth and trade use the raw symbol type, or null for an unknown symbol. Any other request type
   * leaves the array null, so sendRequest uses the category's top-level topic. Example: params
   * {"A","B"} with types V and O give {"warrant","option"}.
   */
  private MqttParam findMqttParam(SubscriptionRequest subsRequest) {
    String category = subsRequest.getRequestType().getCategory();
    String[] subCategories = null;

    switch (subsRequest.getRequestType()) {
      case MXSTATSLOW:
      case MXSTATSHIGH:
      case MXSTATSVOLUME:
        subCategories = new String[]{subsRequest.getParams()[0]};
        break;
      case COMPUTEDVALUES:
        subCategories = new String[subsRequest.getParams().length];
        for (int i = 0; i < subsRequest.getParams().length; i++) {
          Symbol symbol = DumrulRealmHelper.getSymbol(subsRequest.getParams()[i]);
          if (symbol != null && (symbol.getSymbolType().equals("V") || symbol.getSymbolType().equals("O"))) {
            subCategories[i] = symbol.getSymbolType().equals("V") ? "warrant" : "option";
          } else {
            throw new IllegalArgumentException("Sadece Opsiyon ve Varant sembolleri icin bu topic'e subscribe olunabilir.");
          }
        }
        break;
      case MXSYMBOLUPDATE:
      case MXDEPTH:
      case MXTRADE:
        subCategories = new String[subsRequest.getParams().length];
        for (int i = 0; i < subsRequest.getParams().length; i++) {
          Symbol symbol = DumrulRealmHelper.getSymbol(subsRequest.getParams()[i]);
          if (symbol != null) {
            subCategories[i] = symbol.getSymbolType();
          } else {
            subCategories[i] = null;
          }

        }
        break;
    }
    return new MqttParam(category, subCategories);
  }

  private void putDefaultParsers() {
    putMessageParser("mx/symbol", Report.parser());
    putMessageParser("mx/news", NewsMessage.parser());
    putMessageParser("mx/derivative", SettingsConfig.getParser());
    putMessageParser("mx/trade", SecurityInfo.parser());
    putMessageParser("mx/depth", DepthMessage.parser());
    putMessageParser("mx/stats", StatsMessage.parser());
    putMessageParser("mx/analytics", AnalyticsMessage.parser());
    putMessageParser("messenger", MessengerMessage.parser());
  }

  /**
   * Only active connections are disconnected, and entries stay in connectionMap. NewsManager is
   * told only when the messenger connection closes, so its lists are cleared.
   */
  public void closeAllConnections() {
    for (Connection connection : connectionMap.values()) {
      if (connection.isActive()) {
        connection.disconnectClient();
        if (connection == connectionForMessenger) {
          NewsManager.INSTANCE.connectionClosed();
        }
      }
    }
  }

  /**
   * Example: "x/mx/depth/ABC" gives lastIndexOf = 2 and the next '/' at 10, so the key is
   * "mx/depth". "mx/stats" with no later slash gives the rest of the string. Returns null when the
   * prefix has no parser.
   */
  public Parser<? extends MessageLite> findParser(String topic) {
    // Parsers are keyed by the "mx/<type>" part of the topic
    String prefix = "messenger";
    if (!topic.contains("messenger")) {
      int prefixIndex = topic.lastIndexOf("mx/");
      int suffixIndex = topic.indexOf('/', prefixIndex + 3);
      prefix = suffixIndex != -1 ? topic.substring(prefixIndex, suffixIndex) : topic.substring(prefixIndex);
    }
    return parserMap.get(prefix);
  }

  public Connection getConnectionForMessenger() {
    return connectionForMessenger;
  }

  public void handleMessengerMessage(MessageLite message) {
    if (!(message instanceof MessengerMessage)) {
      return;
    }
    MessengerMessage messengerMessage = (MessengerMessage) message;
    String code = messengerMessage.getCode();
    String subject = messengerMessage.getSubject();
    String content = messengerMessage.getContent();
    MtxLogger.log(TAG, "MessengerMessage arrived. Code: " + code + " Subject: " + subject + " Content: " + content);

    // DISCONNECT tears down every connection before posting the event, so subscribers see the
    // connections already closed. METAUPDATE carries a Symbol as JSON in its content and
    // overwrites the stored symbol.
    if ("DISCONNECT".equals(code)) {
      closeAllConnections();
      EventBus.getDefault().post(new MessengerDisconnectEvent());
    } else if ("METAUPDATE".equals(code)) {
      Symbol symbol = JsonUtil.convertJsonToObject(messengerMessage.getContent(), Symbol.class);
      DumrulRealmHelper.updateSymbol(symbol);
    }
  }

  /**
   * The default news QoS from getTopach() is used as the key into getDiscovery() under
   * mx/news/qos/wss; if that is null, the lookup is retried without the "wss" level. The value
   * found is used as the broker URL.
   */
  public void openConnectionForMessenger() {
    String newsDefaultQos = JsonUtil.getValueAsString(DumrulManager.INSTANCE.getTopach(), "mqtt", "news", "qos");
    String newsQosItself = JsonUtil.getValueAsString(DumrulManager.INSTANCE.getDiscovery(), "mqtt", "mx/news", "qos", "wss", newsDefaultQos);
    if (newsQosItself == null) {
      newsQosItself = JsonUtil.getValueAsString(DumrulManager.INSTANCE.getDiscovery(), "mqtt", "mx/news", "qos", newsDefaultQos);
    }

    MtxLogger.log(TAG, "new URL: " + newsQosItself);
    connectionForMessenger = new Connection(newsQosItself);
    connectionForMessenger.connect();
    // The connection is stored under its URL and assigned to connectionForMessenger before
    // NewsManager.subscribe() runs sendRequest.
    connectionMap.put(newsQosItself, connectionForMessenger);

    NewsManager.INSTANCE.subscribe();
  }

  public void putMessageParser(String topic, Parser<? extends MessageLite> parser) {
    parserMap.put(topic, parser);
  }

  /**
   * Removes every map entry whose value equals the connection, not just the first.
   */
  public void removeConnection(Connection connection) {
    for (Iterator<Map.Entry<String, Connection>> it = connectionMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, Connection> item = it.next();
      if (item.getValue().equals(connection)) {
        it.remove();
      }
    }
  }

  /**
   * Each call replaces the listener's previous topic set: topics the listener held that are not in
   * this request are removed below.
   */
  public void sendRequest(SubscriptionRequest subsRequest) {
    if (connectionForMessenger == null || !connectionForMessenger.isActive()) {
      openConnectionForMessenger();
    }

    Map<String, List<String>> urlTopicsMap = new HashMap<>();

    MqttParam mqttParams = findMqttParam(subsRequest);
    String category = mqttParams.getCategory();
    String[] subCategories = mqttParams.getSubCategory();
    JsonObject tracker = JsonUtil.getValue(DumrulManager.INSTANCE.getTopach(), "mqtt", category).getAsJsonObject();
    List<String> qosList = new ArrayList<>();
    List<String> prefixList = new ArrayList<>();
    List<String> topicList = new ArrayList<>();


    // No subcategories means one topic taken from the tracker's own qos, prefix and topic fields.
    if (subCategories == null) {
      qosList.add(JsonUtil.getValueAsString(tracker, "qos"));
      prefixList.add(JsonUtil.getValueAsString(tracker, "prefix"));
      topicList.add(JsonUtil.getValueAsString(tracker, "topic"));
    } else {
      // Each branch adds to all three lists together, so index i of qosList, prefixList and
      // topicList always describes the same topic.
      for (int i = 0; i < subCategories.length; i++) {
        // A null entry is an unknown symbol; it gets no topic.
        if (subCategories[i] != null) {
          JsonObject exceptions = JsonUtil.getValueAsJsonObject(tracker, subCategories[i], "exception");
          if (exceptions != null) {
            // The symbol field named by "code" decides whether the exception topic is used
            String code = JsonUtil.getValueAsString(exceptions, "code");
            Symbol symbol = DumrulRealmHelper.getSymbol(subsRequest.getParams()[i]);
            Field field;
            try {
              // The "code" value names a declared Symbol field read by reflection. If it is
              // missing, the error is only logged and this symbol gets no topic.
              field = symbol.getClass().getDeclaredField(code);
              field.setAccessible(true);
              Object fieldValue = field.get(symbol);
              JsonArray values = JsonUtil.getValueAsJsonArray(exceptions, "value");
              // If the field value is null or there is no "value" array, the default topic is used.
              boolean exceptionFound = false;
              if (fieldValue != null && values != null) {
                for (JsonElement element : values) {
                  // Values are compared as strings, so an Integer field 3 matches a JSON 3 or "3".
                  if (element.isJsonPrimitive() && String.valueOf(fieldValue).equals(element.getAsString())) {
                    exceptionFound = true;
                    break;
                  }
                }
              }
              if (exceptionFound) {
                qosList.add(JsonUtil.getValueAsString(exceptions, "qos"));
                prefixList.add(JsonUtil.getValueAsString(exceptions, "prefix"));
                // The topic is a format pattern with the symbol param substituted, e.g.
                // "mx/depth/%s" with "ABC" gives "mx/depth/ABC".
                topicList.add(String.format(JsonUtil.getValueAsString(exceptions, "topic"), subsRequest.getParams()[i]));
              } else {
                qosList.add(JsonUtil.getValueAsString(tracker, subCategories[i], "qos"));
                prefixList.add(JsonUtil.getValueAsString(tracker, subCategories[i], "prefix"));
                topicList.add(String.format(JsonUtil.getValueAsString(tracker, subCategories[i], "topic"), subsRequest.getParams()[i]));
              }
            } catch (NoSuchFieldException e) {
              MtxLogger.log(TAG, "Field bulunamadi");
            } catch (IllegalAccessException e) {
              MtxLogger.log(TAG, "illegal access");
            }
          } else {
            qosList.add(JsonUtil.getValueAsString(tracker, subCategories[i], "qos"));
            prefixList.add(JsonUtil.getValueAsString(tracker, subCategories[i], "prefix"));
            topicList.add(String.format(JsonUtil.getValueAsString(tracker, subCategories[i], "topic"), subsRequest.getParams()[i]));
          }
        }
      }
    }

    for (int i = 0; i < topicList.size(); i++) {
      // The URL is looked up under the topic's prefix and QoS, trying "tcp" first. An empty string
      // falls back to "wss", and null falls back to the path without a transport level.
      String url = JsonUtil.getValueAsString(DumrulManager.INSTANCE.getDiscovery(), "mqtt", prefixList.get(i), "qos", "tcp", qosList.get(i));
      if ("".equals(url)) {
        url = JsonUtil.getValueAsString(DumrulManager.INSTANCE.getDiscovery(), "mqtt", prefixList.get(i), "qos", "wss", qosList.get(i));
      }
      if (url == null) {
        url = JsonUtil.getValueAsString(DumrulManager.INSTANCE.getDiscovery(), "mqtt", prefixList.get(i), "qos", qosList.get(i));
      }
      // Topics are grouped per URL without duplicates, so each broker is handled once below.
      if (urlTopicsMap.get(url) == null) {
        urlTopicsMap.put(url, new ArrayList<String>());
      }
      if (!urlTopicsMap.get(url).contains(topicList.get(i))) {
        urlTopicsMap.get(url).add(topicList.get(i));
      }
    }

    //Unsubscribe
    for (Connection connectionElem : connectionMap.values()) {
      // Whatever the listener holds minus the requested topics is unsubscribed, on every
      // connection, even one whose URL is not in this request.
      List<String> allTopicsForListener = connectionElem.getTopicsForListener(subsRequest.getListener());
      allTopicsForListener.removeAll(topicList);
      if (!allTopicsForListener.isEmpty()) {
        connectionElem.removeListenerForTopics(subsRequest.getListener(), allTopicsForListener);
      }
    }

    for (String url : urlTopicsMap.keySet()) {
      Connection connection = connectionMap.get(url);
      // A missing or inactive connection is replaced. Its topics are queued before connect() and
      // the new object overwrites the map entry.
      if (connection == null || !connection.isActive()) {
        MtxLogger.log(TAG, "new URL: " + url);
        Connection newConnection = new Connection(url);
        List<String> addedTopics = newConnection.addListener(subsRequest.getListener(), urlTopicsMap.get(url));
        newConnection.addQueue(addedTopics);
        newConnection.connect();
        connectionMap.put(url, newConnection);
      } else {
        List<String> addedTopics = connection.addListener(subsRequest.getListener(), urlTopicsMap.get(url));
        // addListener returns only the topics new to this listener. They are queued while
        // CONNECTING and subscribed at once when CONNECTED; in any other state they are only
        // recorded on the listener.
        if (addedTopics.isEmpty()) {
          MtxLogger.log(TAG, "Already subscibed");
        } else if (connection.getConnectionState() == Connection.ConnectionState.CONNECTING) {
          MtxLogger.log(TAG, "Connecting! Add to queue");
          connection.addQueue(addedTopics);
        } else if (connection.getConnectionState() == Connection.ConnectionState.CONNECTED) {
          MtxLogger.log(TAG, "Connected! Subscibe");
          connection.subscribe(addedTopics);
        }
      }
    }
  }

  /**
   * Registers an EventBus subscriber, which then receives events such as MessengerDisconnectEvent
   * posted by handleMessengerMessage.
   */
  public void startListeningMessenger(Object object) {
    EventBus.getDefault().register(object);
  }

  public void stopListeningMessenger(Object object) {
    EventBus.getDefault().unregister(object);
  }

  /**
   * Detaches the listener from every connection; connections themselves stay open and stay in the
   * map.
   */
  public void unsubscribe(SubscriptionRequest subsRequest) {
    for (Connection connection : connectionMap.values()) {
      connection.removeListener(subsRequest.getListener());
    }
  }

  /**
   * Pairs a request category with one subcategory per request param, or null when the category has
   * no per-symbol split.
   */
  private class MqttParam {
    private String category;
    private String[] subCategory;

    MqttParam(String category, String[] subCategory) {
      this.category = category;
      this.subCategory = subCategory;
    }

    String getCategory() {
      return category;
    }

    String[] getSubCategory() {
      return subCategory;
    }
  }

}

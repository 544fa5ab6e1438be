/*
 * Each implementation gets the topic string, the userTopic flag and the already parsed message in
 * a single call.
 */
package com.belmenex.dumrul.mqtt.listener;

import com.google.protobuf.MessageLite;

/**
 * Receives the parsed protobuf message of each topic the listener is subscribed to.
 */
public interface MtxStreamListener {

    void onMessageArrived(String topic, boolean userTopic, MessageLite message);
}

package com.belmenex.dumrul.eventbus;

/**
 * Posted after a messenger DISCONNECT command has closed all stream connections.
 */
public class MessengerDisconnectEvent {
}

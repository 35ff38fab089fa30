/*
 * Command strings used in the socket JSON messages. Those starting with c/ are sent by
 * WebSocketClient, those starting with s/ are matched against incoming server messages, and
 * CONNECTED is only posted locally when the socket opens.
 */
package com.solvoto.devel.socket.model;

public class SocketCommand
{
    public static final String SUBSCRIBE = "c/book/subscribe";
    public static final String UNSUBSCRIBE = "c/book/unsubscribe";
    public static final String SUBSCRIBE_TO_ALERTS = "c/alert/subscribe";
    public static final String SUBSCRIBE_TO_ENCODING = "c/media/subscribeToEncoding";
    public static final String CONNECTED = "connected";
    public static final String BROADCAST_UPDATED = "s/broadcast/updated";
    public static final String BOOK_UPDATED = "s/book/updated";
    public static final String TAG_UPDATED = "s/tagInfo/updated";
    public static final String MEDIA_UPDATED = "s/media/updated";
    public static final String ALERTS_UPDATED = "s/alert/unseenCountsUpdated";
    public static final String TOPIC_UPDATED = "s/community/topicContentUpdated";
    public static final String TOPIC_MEMBERS_UPDATED = "s/community/topicMembersUpdated";
    /**
     * Sent every 30 seconds while connected.
     */
    public static final String PING = "c/ping";
}

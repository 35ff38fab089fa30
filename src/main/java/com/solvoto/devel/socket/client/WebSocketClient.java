/*
 * Keeps one app-wide WebSocket connection to the URL stored in the current account's login
 * session, sends JSON subscribe and ping commands, and turns incoming JSON messages into typed
 * models. initialize must run first, because it builds the socket, the Handler and the model cache
 * that every other method depends on; connect then opens the socket asynchronously. Once the
 * socket is open, a repeating ping is scheduled on the Handler every thirty seconds until it
 * closes. Each recognised server message is stored as the latest one for its command and posted on
 * the default EventBus, and an abnormal close triggers an automatic reconnect.
 */
package com.solvoto.devel.socket.client;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.solvoto.devel.dataManagers.session.LoginSessionDataManager;
import com.solvoto.devel.model.session.UserSessionLoginResponseModel;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.model.SocketAlertUpdatedModel;
import com.solvoto.devel.socket.model.SocketBookModel;
import com.solvoto.devel.socket.model.SocketBroadcastModel;
import com.solvoto.devel.socket.model.SocketCommand;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.socket.model.SocketCommunityModel;
import com.solvoto.devel.socket.model.SocketMediaModel;
import com.solvoto.devel.socket.model.SocketTagModel;
import com.solvoto.devel.socket.model.SocketTopicModel;
import com.solvoto.devel.utils.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WebSocketClient extends WebSocketAdapter
{
    private static final String LOG_TAG = WebSocketClient.class.getName();

    /**
     * Shared instance, created lazily by getInstance under the class lock so that concurrent first
     * calls still yield a single object.
     */
    private static WebSocketClient instance;

    public static WebSocketClient getInstance()
    {
        synchronized (WebSocketClient.class)
        {
            if (instance == null)
            {
                instance = new WebSocketClient();
            }

        }

        return instance;
    }

    /**
     * Used both as the delay before the first ping after connecting and as the gap between later
     * pings.
     */
    private final int PING_WAIT_TIME_IN_MILLIS = 30000; // 30 seconds
    private WebSocket webSocket;
    private Handler handler;
    /**
     * Latest parsed server message per command string; each new message for a command replaces the
     * previous one.
     */
    private HashMap<String, SocketCommandModel> cachedModels;

    /**
     * Re-posts itself after each ping, so it runs every 30 seconds until removed from the handler;
     * onConnected starts it, and onDisconnected and disconnect stop it.
     */
    private Runnable pingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            ping();
            handler.postDelayed(this, PING_WAIT_TIME_IN_MILLIS);
        }
    };

    public WebSocketClient()
    {
    }

    /**
     * Returns true once a socket object exists for the session's websocket URL; no network
     * connection is made here, that happens in connect. Returns false when no session exists for
     * the current account user id, or when the URL cannot be parsed or the socket cannot be
     * created.
     */
    public boolean initialize(Context context)
    {
        // A Handler built without a looper argument binds to the calling thread's looper, so pings
        // run on the thread that called initialize.
        handler = new Handler();
        cachedModels = new HashMap<String, SocketCommandModel>();

        LoginSessionDataManager loginSessionDataManager = new LoginSessionDataManager(context);
        UserSessionLoginResponseModel userSessionLoginResponseModel = loginSessionDataManager.selectById(KnowledgeApp.getInstance().getCurrentAccountUserId());

        if (userSessionLoginResponseModel != null)
        {
            try
            {
                // Registering this object as the listener routes every connection event and
                // message to the overrides below.
                webSocket = new WebSocketFactory().createSocket(new URI(userSessionLoginResponseModel.getWebsocketUrl())).addListener(this);

                LogUtils.d(LOG_TAG, "WebSocketClient initialized");

                return true;
            }
            catch (Exception e)
            {
                LogUtils.d(LOG_TAG, "Error connecting to Web Socket: " + e.getMessage());
            }
        }

        return false;
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception
    {
        super.onConnected(websocket, headers);

        LogUtils.d(LOG_TAG, "Socket onConnected");

        SocketCommandModel socketCommandModel = new SocketCommandModel();
        socketCommandModel.setCommand(SocketCommand.CONNECTED);

        // Posted locally only; CONNECTED is never sent to the server.
        EventBus.getDefault().post(socketCommandModel);
        
        // The first ping fires 30 seconds after opening, and pingRunnable keeps rescheduling
        // itself from then on.
        handler.postDelayed(pingRunnable, PING_WAIT_TIME_IN_MILLIS);
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception
    {
        super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);

        LogUtils.d(LOG_TAG, "Socket onDisconnected");

        // The client close frame is missing when the connection was lost without a close handshake
        if (clientCloseFrame != null)
        {
            LogUtils.d(LOG_TAG, "Socket Close Code = " + clientCloseFrame.getCloseCode());
            LogUtils.d(LOG_TAG, "Socket Close Reason = " + clientCloseFrame.getCloseReason());
        }

        // Reconnects unless this side closed with NORMAL, the code disconnect sends. A lost
        // connection (no client frame) or any other close code builds a new socket from the old
        // one's settings and replaces the field, so later sends go to the new socket.
        if(clientCloseFrame == null || clientCloseFrame.getCloseCode() != WebSocketCloseCode.NORMAL)
        {
            webSocket = websocket.recreate().connectAsynchronously();
        }

        // Stops pings in both cases; if the recreated socket connects, onConnected starts them
        // again.
        handler.removeCallbacks(pingRunnable);
    }

    @Override
    public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception
    {
        super.onConnectError(websocket, exception);

        LogUtils.d(LOG_TAG, "Socket onConnectError");
    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause) throws Exception
    {
        super.onError(websocket, cause);

        LogUtils.d(LOG_TAG, "Socket onError");
    }

    @Override
    public void onTextMessage(WebSocket websocket, String text) throws Exception
    {
        super.onTextMessage(websocket, text);

        LogUtils.d(LOG_TAG, "Socket onTextMessage: " + text);

        // Parsed first into the base model only to read the command, then parsed again below into
        // the matching subtype. Commands not listed are ignored, so they are neither cached nor
        // posted.
        SocketCommandModel messageModel = new Gson().fromJson(text, SocketCommandModel.class);

        // This check stands apart from the else-if chain that follows, so it is evaluated for
        // every message.
        if (SocketCommand.TOPIC_UPDATED.equals(messageModel.getCommand()))
        {
            SocketCommunityModel model = new Gson().fromJson(text, SocketCommunityModel.class);
            cachedModels.put(model.getCommand(), model);
            EventBus.getDefault().post(model);
        }

        if (SocketCommand.TOPIC_MEMBERS_UPDATED.equals(messageModel.getCommand()))
        {
            SocketTopicModel model = new Gson().fromJson(text, SocketTopicModel.class);
            cachedModels.put(model.getCommand(), model);
            EventBus.getDefault().post(model);
        }
        else if (SocketCommand.MEDIA_UPDATED.equals(messageModel.getCommand()))
        {
            SocketMediaModel model = new Gson().fromJson(text, SocketMediaModel.class);
            cachedModels.put(model.getCommand(), model);
            EventBus.getDefault().post(model);
        }
        else if (SocketCommand.TAG_UPDATED.equals(messageModel.getCommand()))
        {
            SocketTagModel model = new Gson().fromJson(text, SocketTagModel.class);
            cachedModels.put(model.getCommand(), model);
            EventBus.getDefault().post(model);
        }
        else if (SocketCommand.BROADCAST_UPDATED.equals(messageModel.getCommand()))
        {
            SocketBroadcastModel model = new Gson().fromJson(text, SocketBroadcastModel.class);
            cachedModels.put(model.getCommand(), model);
            EventBus.getDefault().post(model);
        }
        else if (SocketCommand.BOOK_UPDATED.equals(messageModel.getCommand()))
        {
            SocketBookModel model = new Gson().fromJson(text, SocketBookModel.class);
            cachedModels.put(model.getCommand(), model);
            EventBus.getDefault().post(model);
        }
        else if (SocketCommand.ALERTS_UPDATED.equals(messageModel.getCommand()))
        {
            SocketAlertUpdatedModel model = new Gson().fromJson(text, SocketAlertUpdatedModel.class);
            cachedModels.put(model.getCommand(), model);

            // A count missing from the message leaves the app's stored count unchanged, while an
            // explicit zero is applied.
            if (model.getUnseenMessageAlertCount() != null)
            {
                KnowledgeApp.getInstance().setAlertMessageCount(model.getUnseenMessageAlertCount());
            }

            if (model.getUnseenEventAlertCount() != null)
            {
                KnowledgeApp.getInstance().setAlertEventCount(model.getUnseenEventAlertCount());
            }

            EventBus.getDefault().post(model);
        }
    }

    /**
     * True only while the socket is OPEN or CONNECTING. A socket that was created but never
     * connected, or one closed by disconnect, reports false.
     */
    public boolean isInitialized()
    {
        boolean isInitialized = false;

        if (webSocket != null &&
            (WebSocketState.OPEN == webSocket.getState() ||
             WebSocketState.CONNECTING == webSocket.getState()))
        {
            LogUtils.d(LOG_TAG, "isInitialized true");
            isInitialized = true;
        }
        else
        {
            LogUtils.d(LOG_TAG, "isInitialized false");
        }

        return isInitialized;
    }

    public void connect()
    {
        // Does nothing before a successful initialize. connectAsynchronously returns at once, and
        // the outcome arrives through onConnected or onConnectError.
        if (webSocket != null)
        {
            LogUtils.d(LOG_TAG, "Socket connecting");

            webSocket.connectAsynchronously();
        }
    }

    public void disconnect()
    {
        if (webSocket != null)
        {
            LogUtils.d(LOG_TAG, "Socket disconnect");

            // The NORMAL code makes onDisconnected skip the automatic reconnect.
            webSocket.disconnect(WebSocketCloseCode.NORMAL);

            // Clean up handler
            handler.removeCallbacks(pingRunnable);
        }
    }

    /**
     * Sends SUBSCRIBE_TO_ENCODING with the media id. Like the other send methods, it silently does
     * nothing before initialize and does not check that the socket is open.
     */
    public void subscribeToEncoding(int mediaId)
    {
        if (webSocket != null)
        {
            SocketMediaModel model = new SocketMediaModel();
            model.setCommand(SocketCommand.SUBSCRIBE_TO_ENCODING);
            model.setMediaId(mediaId);

            String socketMessage = new Gson().toJson(model);

            LogUtils.d(LOG_TAG, "Socket sending: " + socketMessage);

            webSocket.sendText(socketMessage);
        }
    }

    public void subscribeToAlerts(int bookId)
    {
        if (webSocket != null)
        {
            String socketMessage;
            // A positive bookId, for example 12, sends a book-scoped subscription with bookId set;
            // zero or a negative value sends only the command.
            if (bookId > 0)
            {
                SocketBookModel model = new SocketBookModel();
                model.setCommand(SocketCommand.SUBSCRIBE_TO_ALERTS);
                model.setBookId(bookId);
                socketMessage = new Gson().toJson(model);
            }
            else
            {
                SocketCommandModel model = new SocketCommandModel();
                model.setCommand(SocketCommand.SUBSCRIBE_TO_ALERTS);
                socketMessage = new Gson().toJson(model);
            }

            LogUtils.d(LOG_TAG, "Socket sending: " + socketMessage);

            webSocket.sendText(socketMessage);
        }
    }

    public void subscribeToBook(int bookId)
    {
        if (webSocket != null)
        {
            SocketBookModel model = new SocketBookModel();
            model.setCommand(SocketCommand.SUBSCRIBE);
            model.setBookId(bookId);

            String socketMessage = new Gson().toJson(model);

            LogUtils.d(LOG_TAG, "Socket sending: " + socketMessage);

            webSocket.sendText(socketMessage);
        }
    }

    /**
     * Same message shape as subscribeToBook, but with the UNSUBSCRIBE command.
     */
    public void unsubscribeToBook(int bookId)
    {
        if (webSocket != null)
        {
            SocketBookModel model = new SocketBookModel();
            model.setCommand(SocketCommand.UNSUBSCRIBE);
            model.setBookId(bookId);

            String socketMessage = new Gson().toJson(model);

            LogUtils.d(LOG_TAG, "Socket sending: " + socketMessage);

            webSocket.sendText(socketMessage);
        }
    }

    /**
     * Returns the most recent message received for a command string such as
     * SocketCommand.ALERTS_UPDATED, or null if none has arrived since initialize or the last
     * clearCachedCommands. The caller casts it to the subtype that onTextMessage stored;
     * initialize must have run, since it creates the map.
     */
    public SocketCommandModel getLatestCachedCommand(String command)
    {
        return cachedModels.get(command);
    }

    public void clearCachedCommands()
    {
        // Empties only the cache; the socket and its subscriptions are untouched.
        cachedModels.clear();
    }

    /**
     * Runs on the handler's thread through pingRunnable.
     */
    private void ping()
    {
        if (webSocket != null)
        {
            SocketCommandModel model = new SocketCommandModel();
            model.setCommand(SocketCommand.PING);

            String socketMessage = new Gson().toJson(model);

            LogUtils.d(LOG_TAG, "Socket sending: " + socketMessage);

            webSocket.sendText(socketMessage);
        }
    }
}

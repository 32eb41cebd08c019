/*
 * Opens a SignalR hub connection over WebSockets, subscribes to an update event and a message
 * event, and filters their string arguments before passing them to callbacks. Each connection
 * works in one mode, online or offline, and that mode picks which set of key, message and
 * timestamp fields the handlers read and write. An update event stores the last qualifying string
 * as the current message. A message event fires its callback only when it carries that same string
 * and arrives more than 1500 ms after the last update. connect must run first: it sets the mode,
 * clears that mode's fields, stores the caller's key and registers both handlers.
 */
package app.hub;

import com.google.gson.JsonElement;

import java.util.concurrent.ExecutionException;

import microsoft.aspnet.signalr.client.application.TransportFactory;
import microsoft.aspnet.signalr.client.application.TransportType;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnector {
    /**
     * Mode values passed to connect; every branch in this class treats any value other than
     * ONLINE_MODE as offline.
     */
    public static final int ONLINE_MODE = 1;
    public static final int OFFLINE_MODE = 0;
    /**
     * Read only by resetState; the event handlers use the mode captured when connect ran.
     */
    private int mode = OFFLINE_MODE; //default offline mode

    /**
     * Each mode keeps its own key, last message and timestamps, so events handled in one mode
     * never touch the other mode's fields.
     */
    private String offlineKey;
    private String offlineMessage;
    private long offlineEventTime; //time of the last update event in offline mode
    private long offlineCheckTime; //time of the last message event in offline mode
    private String onlineKey;
    private String onlineMessage;
    private long onlineEventTime; //time of the last update event in online mode
    private long onlineCheckTime; //time of the last message event in online mode

    /**
     * Replaced on every connect call.
     */
    public HubConnection connection;
    public HubProxy proxy;

    /**
     * Clears only the current mode's fields. The online message resets to an empty string and the
     * offline one to null. Neither can match a qualifying argument, which is longer than 15
     * characters, so no message event fires until an update has stored a new message.
     */
    private void resetState() {
        if (mode == ONLINE_MODE) {
            onlineKey = "";
            onlineMessage = "";
            onlineCheckTime = 0;
            onlineEventTime = 0;
        } else {
            offlineKey = "";
            offlineMessage = null;
            offlineEventTime = 0;
            offlineCheckTime = 0;
        }
    }

    /**
     * Handles an update event. It stamps the mode's event time, then stores the last argument that
     * is a JSON primitive, differs from the mode's key and has at least 16 characters. When args
     * is non-empty and cb is set, the callback gets the raw arguments and the stored message. That
     * message keeps its previous value when no argument qualifies.
     */
    private void dispatchMessage(final int mode, final UpdateCallback cb, JsonElement[] args) throws Exception {
        String myKey;
        if (mode == ONLINE_MODE) {
            // The timestamp is taken even when args is null or empty, so such an event still
            // restarts the 1500 ms window that dispatchCheckedMessage checks.
            onlineEventTime = System.currentTimeMillis();
            myKey = onlineKey;
        } else {
            offlineEventTime = System.currentTimeMillis();
            myKey = offlineKey;
        }
        if (args != null && args.length > 0) {
            try {
                for (int i = 0; i < args.length; i++) {
                    // Later qualifying arguments overwrite earlier ones: with the key, then a
                    // 20-character id A, then a 20-character id B, the stored message ends as B.
                    if (args[i] != null && args[i].isJsonPrimitive() && args[i].getAsString() != null && !args[i].getAsString().equals(myKey) && args[i].getAsString().length() > 15) {
                        if (mode == ONLINE_MODE) {
                            onlineMessage = args[i].getAsString();
                        } else {
                            offlineMessage = args[i].getAsString();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


            System.out.println("==========signalr↑上线链接回调======="+ offlineMessage);
            if (mode == ONLINE_MODE) {
                if (cb != null) {
                    cb.onUpdate(args, onlineMessage);
                }
            } else {
                if (cb != null) {
                    cb.onUpdate(args, offlineMessage);
                }
            }
        }
    }

    /**
     * Handles a message event. It stamps the mode's check time and picks the last qualifying
     * argument by the same rule as dispatchMessage, but does not store it. The callback fires only
     * if that argument equals the stored message and the gap since the last update event exceeds
     * 1500 ms. For example, an update at t=10000 and a matching message at t=11600 give 1600 and
     * fire; a message at t=11400 gives 1400 and does not.
     */
    private void dispatchCheckedMessage(final int mode, final MessageCallback cb, JsonElement[] args) throws Exception {
        String myKey;
        if (mode == ONLINE_MODE) {
            onlineCheckTime = System.currentTimeMillis();
            myKey = onlineKey;
        } else {
            offlineCheckTime = System.currentTimeMillis();
            myKey = offlineKey;
        }
        if (args != null && args.length > 0) {
            // Stays null when no argument qualifies, so it never equals a stored message.
            String tempMessage = null;
            try {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] != null && args[i].isJsonPrimitive() && args[i].getAsString() != null && !args[i].getAsString().equals(myKey) && args[i].getAsString().length() > 15) {
                        tempMessage = args[i].getAsString();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            System.out.println("==========signalr↓下线链接回调======="+ offlineMessage);
            if (mode == ONLINE_MODE) {
                boolean same = onlineMessage != null && onlineMessage.equals(tempMessage);
                boolean interval = (onlineCheckTime - onlineEventTime) > 1500;
                if (cb != null && same && interval ) {

                    // The stored message passed here equals the argument just found.
                    cb.onMessage(args, onlineMessage);
                }
            } else {
                boolean same = offlineMessage != null && offlineMessage.equals(tempMessage);
                boolean interval = (offlineCheckTime - offlineEventTime) > 1500;
                if (cb != null && same && interval) {

                    cb.onMessage(args, offlineMessage);
                }
            }
        }
    }

    /**
     * Builds a connection to server_url with the WebSocket transport type. It then routes update
     * and message events to the callbacks and invokes notice_invoke_name with args.
     */
    public HubConnection connect(final int mode, String server_url, String notice_hub_name, String notice_invoke_name,
                                                        String notice_update_name, String notice_mesg_name,
                                                        final UpdateCallback ucb,
                                                        final MessageCallback mcb,
                                                        Object... args) throws ExecutionException, InterruptedException {
        // The hub proxy is created before the connection starts, because the SignalR client
        // rejects new proxies on a started connection.
        connection = new HubConnection(server_url);
        ClientTransport transport = TransportFactory.create(TransportType.WebsocketTransport);

        proxy = connection.createHubProxy(notice_hub_name);
        // Blocks until the connection is up. A failed start surfaces as ExecutionException, and an
        // interrupt as InterruptedException, before any mode or key is changed.
        connection.start(transport).get();
        this.mode = mode;
        this.resetState();

        // The key is set only when exactly two extra arguments are passed and the first is a
        // String; otherwise it stays the empty string from resetState. The arguments go to the hub
        // unchanged either way.
        if (args.length == 2 && args[0] instanceof String) {
            if (mode == ONLINE_MODE) {
                this.onlineKey = (String) args[0];
            } else {
                this.offlineKey = (String) args[0];
            }
        }

        // Both handlers capture the mode parameter, so each subscription keeps the mode it was
        // registered with.
        proxy.subscribe(notice_update_name).addReceivedHandler((updateArgs) -> {
            dispatchMessage(mode, ucb, updateArgs);
        });

        proxy.subscribe(notice_mesg_name).addReceivedHandler((checkedArgs) -> {
            dispatchCheckedMessage(mode, mcb, checkedArgs);
        });

        // Invoked once the handlers are registered, so an event the hub sends at once is not lost.
        proxy.invoke(notice_invoke_name, args).done(HubConnector::onSendComplete);

        connection.getConnectionId();

        return connection;
    }

    /**
     * Matches the completion signature of the invoke future, whose result type is Void.
     */
    private static void onSendComplete(Void dummy) throws Exception {
        // nothing to do once the invocation has completed
    }
}

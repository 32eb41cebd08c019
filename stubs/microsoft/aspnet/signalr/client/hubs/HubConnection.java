// Replacement for the SignalR Java client (not served): a hub connection over Java-WebSocket.
// Messages follow the hub protocol: {"H":hub,"M":method,"A":[args],"I":id} out,
// {"I":id} (or {"I":id,"E":error}) for a finished invocation and {"M":[{"H","M","A"}]} for events in.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.Gson;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.transport.ClientTransport;

/**
 * Unlike the SignalR client, start here opens the WebSocket straight to the connect URL with no
 * negotiate or start request, and takes the connection id from the handshake's X-Connection-Id
 * header.
 */
public class HubConnection {
    private static final Gson GSON = new Gson();
    private final String url;
    private final Map<String, HubProxy> proxies = new LinkedHashMap<>();
    private final Map<String, SignalRFuture<Void>> invocations = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();
    private WebSocketClient socket;
    private String connectionId;

    public HubConnection(String url) {
        // Only a trailing slash is added here, while the SignalR client's constructor also appends
        // its default signalr path.
        this.url = url.endsWith("/") ? url : url + "/";
    }

    /** Creates the proxy of a hub; proxies are made before the connection starts. */
    public HubProxy createHubProxy(String hubName) {
        HubProxy proxy = new HubProxy(this, hubName);
        proxies.put(hubName.toLowerCase(), proxy);
        return proxy;
    }

    /** Starts the connection; the future fails when the hub can't be reached. */
    public Future<Void> start(ClientTransport transport) {
        final CompletableFuture<Void> started = new CompletableFuture<>();
        JsonArray hubs = new JsonArray();
        for (HubProxy proxy : proxies.values()) {
            JsonObject hub = new JsonObject();
            hub.addProperty("name", proxy.getHubName());
            hubs.add(hub);
        }
        try {
            URI uri = new URI(url.replaceFirst("^http", "ws") + "connect?transport=" + transport.getName()
                    + "&connectionData=" + URLEncoder.encode(hubs.toString(), "UTF-8"));
            socket = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    connectionId = handshake.getFieldValue("X-Connection-Id");
                    started.complete(null);
                }

                @Override
                public void onMessage(String message) {
                    received(message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    started.completeExceptionally(new IllegalStateException("connection closed: " + reason));
                }

                @Override
                public void onError(Exception ex) {
                    started.completeExceptionally(ex);
                }
            };
            socket.connect();
        } catch (Exception e) {
            started.completeExceptionally(e);
        }
        return started;
    }

    /** The id the hub gave this connection. */
    public String getConnectionId() {
        return connectionId;
    }

    public void stop() {
        if (socket != null) socket.close();
    }

    SignalRFuture<Void> invoke(String hubName, String method, Object[] args) {
        String id = String.valueOf(nextId.getAndIncrement());
        SignalRFuture<Void> future = new SignalRFuture<>();
        invocations.put(id, future);
        JsonObject message = new JsonObject();
        message.addProperty("H", hubName);
        message.addProperty("M", method);
        message.add("A", GSON.toJsonTree(args));
        message.addProperty("I", id);
        socket.send(message.toString());
        return future;
    }

    private void received(String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        if (message.has("I")) {
            SignalRFuture<Void> future = invocations.remove(message.get("I").getAsString());
            // A reply with an E field leaves the future never completed, unlike the SignalR
            // client, which fails it with the error.
            if (future != null && !message.has("E")) future.complete(null);
        }
        if (message.has("M")) {
            for (JsonElement element : message.getAsJsonArray("M")) {
                JsonObject event = element.getAsJsonObject();
                HubProxy proxy = proxies.get(event.get("H").getAsString().toLowerCase());
                if (proxy == null) continue;
                JsonArray args = event.getAsJsonArray("A");
                JsonElement[] values = new JsonElement[args.size()];
                for (int i = 0; i < values.length; i++) values[i] = args.get(i);
                proxy.onEvent(event.get("M").getAsString(), values);
            }
        }
    }
}

// Replacement for the SignalR hub server the app talks to (a server that can't be had): it keeps
// each connection's user from its register call, sends the connect event (user, clientId) to all of
// that user's connections when a client registers, and the dismiss event (user, clientId) to the
// others when one of them leaves. Tests and the start command run it on a local port.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class HubServer extends WebSocketServer {
    private final String registerMethod;
    private final String connectEvent;
    private final String dismissEvent;
    private final Map<WebSocket, String[]> users = new ConcurrentHashMap<>(); // hub, user, clientId
    private final CountDownLatch started = new CountDownLatch(1);

    public HubServer(String registerMethod, String connectEvent, String dismissEvent) {
        super(new InetSocketAddress("localhost", 0));
        this.registerMethod = registerMethod;
        this.connectEvent = connectEvent;
        this.dismissEvent = dismissEvent;
        setReuseAddr(true);
    }

    /** Starts on a free port and returns the URL clients connect to. */
    public String startAndGetUrl() throws InterruptedException {
        start();
        started.await();
        return "http://localhost:" + getPort() + "/signalr";
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                                                                       ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder response = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        response.put("X-Connection-Id", UUID.randomUUID().toString());
        return response;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        JsonObject done = new JsonObject();
        done.add("I", message.get("I"));
        conn.send(done.toString());
        JsonArray args = message.getAsJsonArray("A");
        if (registerMethod.equalsIgnoreCase(message.get("M").getAsString()) && args.size() >= 2) {
            String[] user = {message.get("H").getAsString(), args.get(0).getAsString(), args.get(1).getAsString()};
            users.put(conn, user);
            sendToUser(user, connectEvent, null);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String[] user = users.remove(conn);
        if (user != null) sendToUser(user, dismissEvent, conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    private void sendToUser(String[] user, String event, WebSocket except) {
        JsonObject call = new JsonObject();
        call.addProperty("H", user[0]);
        call.addProperty("M", event);
        JsonArray args = new JsonArray();
        args.add(user[1]);
        args.add(user[2]);
        call.add("A", args);
        JsonArray calls = new JsonArray();
        calls.add(call);
        JsonObject message = new JsonObject();
        message.add("M", calls);
        for (Map.Entry<WebSocket, String[]> entry : users.entrySet()) {
            if (entry.getKey() != except && entry.getValue()[1].equals(user[1])) entry.getKey().send(message.toString());
        }
    }
}

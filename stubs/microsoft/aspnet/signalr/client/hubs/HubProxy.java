// Replacement for the SignalR Java client (not served): the proxy of one hub on a connection.
// invoke calls a hub method; subscribe listens to an event the hub sends. Events that come before anyone
// subscribes to them are kept and handed to the first subscriber.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HubProxy {
    /** Handles the arguments of an event the hub sends. */
    public interface SubscriptionHandler {
        void run(JsonElement[] args) throws Exception;
    }

    /** The handlers of one event. */
    public class Subscription {
        private final String eventName;

        Subscription(String eventName) {
            this.eventName = eventName;
        }

        public void addReceivedHandler(SubscriptionHandler handler) {
            List<JsonElement[]> early;
            synchronized (HubProxy.this) {
                handlers.get(eventName).add(handler);
                early = pending.remove(eventName);
            }
            if (early != null) {
                for (JsonElement[] args : early) call(handler, args);
            }
        }
    }

    private final HubConnection connection;
    private final String hubName;
    private final Map<String, List<SubscriptionHandler>> handlers = new HashMap<>();
    private final Map<String, List<JsonElement[]>> pending = new HashMap<>();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    String getHubName() {
        return hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        return connection.invoke(hubName, method, args);
    }

    public synchronized Subscription subscribe(String eventName) {
        String key = eventName.toLowerCase(Locale.US);
        if (!handlers.containsKey(key)) handlers.put(key, new ArrayList<SubscriptionHandler>());
        return new Subscription(key);
    }

    void onEvent(String eventName, JsonElement[] args) {
        String key = eventName.toLowerCase(Locale.US);
        List<SubscriptionHandler> list;
        synchronized (this) {
            list = handlers.containsKey(key) ? new ArrayList<>(handlers.get(key)) : null;
            if (list == null || list.isEmpty()) {
                if (!pending.containsKey(key)) pending.put(key, new ArrayList<JsonElement[]>());
                pending.get(key).add(args);
                return;
            }
        }
        for (SubscriptionHandler handler : list) call(handler, args);
    }

    private static void call(SubscriptionHandler handler, JsonElement[] args) {
        try {
            handler.run(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

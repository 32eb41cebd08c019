// Replacement for the SignalR Java client (not served): the pending result of a hub invocation.
package microsoft.aspnet.signalr.client.hubs;

public class SignalRFuture<V> {
    /** Runs with the invocation's result once the hub has answered. */
    public interface Action<V> {
        void run(V value) throws Exception;
    }

    private boolean done;
    private V result;
    private Action<V> onDone;

    /** Sets what runs when the invocation is done, at once if it already is. */
    public SignalRFuture<V> done(Action<V> action) {
        boolean runNow;
        synchronized (this) {
            onDone = action;
            runNow = done;
        }
        if (runNow) run(action);
        return this;
    }

    void complete(V value) {
        Action<V> action;
        synchronized (this) {
            done = true;
            result = value;
            action = onDone;
        }
        if (action != null) run(action);
    }

    private void run(Action<V> action) {
        try {
            action.run(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

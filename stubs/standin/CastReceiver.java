// Stand-in for a casting receiver (a TV or box on the local network that the Lebo casting SDK
// finds and casts to), which can't be had here: an in-process receiver that a test or the start
// puts on the "network", where the SDK stand-in (com.hpplay.sdk.source.api.LelinkSourceSDK) finds
// it. It keeps what it is told: connected, the URL with its type, start position, key and iv,
// paused, the last seek and whether the slider is being dragged.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastReceiver {
    private static final List<CastReceiver> NETWORK = new CopyOnWriteArrayList<>();
    private static final List<Runnable> WATCHERS = new CopyOnWriteArrayList<>();

    public final String name;
    public boolean connected;
    public String url;
    public int type;
    public int position;
    public String key;
    public String iv;
    public boolean paused;
    public Integer seek;
    public boolean dragging;

    private CastReceiver(String name) {
        this.name = name;
    }

    /** The receiver of that name, put on the network (and the watchers told) if it isn't there yet. */
    public static CastReceiver onNetwork(String name) {
        CastReceiver receiver = find(name);
        if (receiver == null) {
            receiver = new CastReceiver(name);
            NETWORK.add(receiver);
            for (Runnable watcher : WATCHERS) watcher.run();
        }
        return receiver;
    }

    /** The receiver of that name on the network, or null. */
    public static CastReceiver find(String name) {
        for (CastReceiver receiver : NETWORK) {
            if (receiver.name.equals(name)) return receiver;
        }
        return null;
    }

    public static List<CastReceiver> all() {
        return NETWORK;
    }

    /** A watcher runs each time a receiver joins the network. */
    public static void watch(Runnable watcher, boolean on) {
        if (on) {
            WATCHERS.add(watcher);
        } else {
            WATCHERS.remove(watcher);
        }
    }

    @Override
    public String toString() {
        return "receiver " + name + " {connected=" + connected + ", url=" + url + ", type=" + type + ", position=" + position
                + ", key=" + key + ", iv=" + iv + ", paused=" + paused + ", seek=" + seek + ", dragging=" + dragging + "}";
    }
}

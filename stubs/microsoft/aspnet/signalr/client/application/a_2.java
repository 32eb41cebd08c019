// Replacement for the SignalR Java client (not served): makes the transport of a type.
package microsoft.aspnet.signalr.client.application;

import microsoft.aspnet.signalr.client.transport.b_2;

public final class a_2 {
    private a_2() {
    }

    public static b_2 c(TransportType type) {
        return new b_2(type);
    }
}

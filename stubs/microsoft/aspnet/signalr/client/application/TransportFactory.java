// Replacement for the SignalR Java client (not served): makes the transport of a type.
package microsoft.aspnet.signalr.client.application;

import microsoft.aspnet.signalr.client.transport.ClientTransport;

public final class TransportFactory {
    private TransportFactory() {
    }

    public static ClientTransport create(TransportType type) {
        return new ClientTransport(type);
    }
}

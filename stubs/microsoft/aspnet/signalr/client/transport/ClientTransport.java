// Replacement for the SignalR Java client (not served): the transport a connection starts with.
// WebSockets is the only one, spoken through Java-WebSocket.
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.application.TransportType;

public class ClientTransport {
    private final TransportType type;

    public ClientTransport(TransportType type) {
        this.type = type;
    }

    /** The transport's name in the connect URL. */
    public String getName() {
        return type == TransportType.WebsocketTransport ? "webSockets" : type.name();
    }
}

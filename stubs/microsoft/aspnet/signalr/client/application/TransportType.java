// Replacement for the SignalR Java client (not served): the transports it offers.
package microsoft.aspnet.signalr.client.application;

public enum TransportType {
    WebsocketTransport
}

// Stand-in for the Lebo casting SDK's connection listener (device SDK, not served).
package com.hpplay.sdk.source.api;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

public interface IConnectListener {
    void onConnect(LelinkServiceInfo info);

    /** A receiver was disconnected, or could not be connected. */
    void onDisconnect(LelinkServiceInfo info);
}

// Stand-in for the Lebo casting SDK's receiver description (device SDK, not served): a receiver
// found on the network, known by its name.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private final String name;

    public LelinkServiceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

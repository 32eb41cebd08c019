// Stand-in for the Lebo casting SDK's browse listener (device SDK, not served): hears the
// receivers found, each time the list changes while browsing.
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    void onBrowse(List<LelinkServiceInfo> list);
}

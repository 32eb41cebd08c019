/*
 * Callback for message events, given raw arguments and the confirmed message.
 */
package app.hub;

import com.google.gson.JsonElement;

public interface MessageCallback {
    public void onMessage(JsonElement[] args, String currentMsg);
}

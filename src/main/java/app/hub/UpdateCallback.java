/*
 * Callback for update events, given raw arguments and the stored message.
 */
package app.hub;

import com.google.gson.JsonElement;

public interface UpdateCallback {
    public void onUpdate(JsonElement[] args, String currentMsg);
}

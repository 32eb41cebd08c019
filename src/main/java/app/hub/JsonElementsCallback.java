/*
 * Callback type that receives the raw JSON arguments of a hub event.
 */
package app.hub;

import com.google.gson.JsonElement;

public interface JsonElementsCallback {
    public void onMessage(JsonElement[] args);
}

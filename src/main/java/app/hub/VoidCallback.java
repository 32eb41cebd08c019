/*
 * Callback for an operation that completes without a result value.
 */
package app.hub;

public interface VoidCallback {
    public void onComplete(Void dummy);
}

/*
 * Lets whoever started an operation stop it through a single call.
 */
package app.client.connect.common;

/** An operation in progress that can be cancelled. */
public interface PendingOperation {
    void cancel();
}

/*
 * Reports back whether a request to extend a recording succeeded.
 */
package app.content.action;

/** Told whether a recording was extended. */
public interface ExtendCallback {
    void onExtendResult(boolean extended);
}

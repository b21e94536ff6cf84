/*
 * Holds one constant log tag; the private constructor prevents instances.
 */
package app.shared.client.lib.core;

/** Log tags shared by the details and loader code. */
public final class CoreTags {
    public static final String TAG = "Core";

    private CoreTags() {
    }
}

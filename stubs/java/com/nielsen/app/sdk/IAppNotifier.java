// Stand-in for the Nielsen App SDK callback interface com.nielsen.app.sdk.IAppNotifier (the SDK is
// not served by Maven Central); only the member the app implements.
package com.nielsen.app.sdk;

/** Receives SDK events: a time stamp, an event code and a description. */
public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int code, String description);
}

// Stand-in for Adobe's Media Heartbeat SDK settings com.adobe.primetime.va.simple.MediaHeartbeatConfig
// (the SDK is not served by Maven Central); only the fields the app sets.
package com.adobe.primetime.va.simple;

/** Stand-in tracker settings. */
public class MediaHeartbeatConfig {
    public String trackingServer;
    public String playerName;
    public String appVersion;
    public Boolean debugLogging = false;
}

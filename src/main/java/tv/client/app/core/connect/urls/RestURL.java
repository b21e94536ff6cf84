/*
 * Builds the DRM licence and rights URLs once, at construction, by appending fixed paths to Host's
 * base URL; a malformed result surfaces as IllegalStateException.
 */
package tv.client.app.core.connect.urls;

import java.net.MalformedURLException;
import java.net.URL;

import tv.client.app.core.connect.common.Host;

/**
 * The backend's service URLs under the base URL: the DRM licence and rights servers.
 */
public class RestURL {
    public final URL drmLMServerURL31;
    public final URL drmRMServerURL;

    public RestURL() {
        try {
            // The base URL already ends with a slash, so no separator is added here.
            drmLMServerURL31 = new URL(Host.getRestBaseUrl() + "drm/license");
            drmRMServerURL = new URL(Host.getRestBaseUrl() + "drm/rights");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Rewrites each outgoing request of the OkHttp client it is added to, and reads the user agent
 * anew for every call.
 */
package app.tv.client.core.feature.network;

import com.symerex.client.connect.core.AppManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the app's user agent with each request of a client that does not use MobiRestConnector. */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        String userAgent = AppManager.getAppComponent().deviceInfo().getUserAgent();
        if (userAgent != null) {
            // header() replaces any User-Agent already set; with a null agent the request goes on
            // as it came.
            request.header("User-Agent", userAgent);
        }
        return chain.proceed(request.build());
    }
}

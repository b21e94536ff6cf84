/*
 * Rebuilds each request with every header currently in MobiRestConnector's shared map, replacing
 * any header of the same name, then passes it down the chain. The map is read on every request, so
 * changes apply from the next call.
 */
package com.symerex.client.rest;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends the REST logging headers ({@link MobiRestConnector#setLoggingHeader}) with each request. */
public class LoggingHeadersInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        for (Map.Entry<String, String> header : MobiRestConnector.getLoggingHeaders().entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        return chain.proceed(request.build());
    }
}

// Stand-in for the maker's sign-in SDK (IdM): signs in against the backend stand-in's auth calls.
package com.symerex.client.auth;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.auth.data.IdmCredentialInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Single;

/**
 * Signs in with a username and password at {@code <baseUrl>auth/signin} (the backend accepts only
 * the account named in its data file), switches the token's profile and signs out. State is kept in
 * memory in {@link #authStore}.
 */
public class AuthController {

    /** A refused sign-in or a failed auth call, with the HTTP status (0 when none came). */
    public static class AuthException extends RuntimeException {
        public final int httpCode;

        public AuthException(int httpCode, String message, Throwable cause) {
            super(message, cause);
            this.httpCode = httpCode;
        }
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public final AuthStore authStore = new AuthStore();
    private final String baseUrl;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private volatile String externalUserId;

    public AuthController(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** Signs in; fails with {@link AuthException} (401) for any account but the backend's one. */
    public Single<AuthenticationInfo> signIn(final String username, final String password) {
        return Single.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("username", username);
            body.addProperty("password", password);
            JsonObject out = post("auth/signin", null, body);
            long ttl = out.get("expires_in").getAsLong();
            AuthenticationInfo info = new AuthenticationInfo(out.get("username").getAsString(),
                    out.get("access_token").getAsString(), out.get("refresh_token").getAsString(),
                    System.currentTimeMillis() + ttl * 1000,
                    new IdmCredentialInfo(out.get("account_id").getAsString(), out.get("external_user_id").getAsString()));
            synchronized (AuthController.this) {
                authStore.authenticationInfo.onNext(info);
            }
            return info;
        });
    }

    /** Binds the signed-in token to another profile of the account. */
    public Single<AuthenticationInfo> switchProfile(final String profileId) {
        return Single.fromCallable(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("profile_id", profileId);
            post("auth/switch-profile", requireToken(), body);
            return authStore.authenticationInfo.getValue();
        });
    }

    /** Forgets the signed-in state (and tells the backend, ignoring a failure). */
    public void signOut() {
        String token = getAuthToken();
        synchronized (this) {
            authStore.authenticationInfo.onNext(null);
        }
        externalUserId = null;
        if (token != null) {
            try {
                post("auth/signout", token, new JsonObject());
            } catch (RuntimeException | IOException ignored) {
                // signed out locally either way
            }
        }
    }

    public boolean isAuthenticated() {
        return authStore.authenticationInfo.getValue() != null;
    }

    /** The access token sent with REST calls, or null when signed out. */
    public String getAuthToken() {
        AuthenticationInfo info = authStore.authenticationInfo.getValue();
        return info == null ? null : info.accessToken;
    }

    public String getAccessToken() {
        return getAuthToken();
    }

    public void setExternalUserId(String externalUserId) {
        this.externalUserId = externalUserId;
    }

    public String getExternalUserId() {
        return externalUserId;
    }

    private String requireToken() {
        String token = getAuthToken();
        if (token == null) {
            throw new AuthException(401, "Not signed in", null);
        }
        return token;
    }

    private JsonObject post(String path, String token, JsonObject body) throws IOException {
        Request.Builder request = new Request.Builder().url(baseUrl + path)
                .post(RequestBody.create(JSON, body.toString()));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                String message = "HTTP " + response.code();
                try {
                    message = JsonParser.parseString(text).getAsJsonObject().get("message").getAsString();
                } catch (RuntimeException ignored) {
                    // keep the status text
                }
                throw new AuthException(response.code(), message, null);
            }
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }
}

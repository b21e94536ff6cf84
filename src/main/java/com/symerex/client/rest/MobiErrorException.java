/*
 * translate builds this exception from an HttpException, keeping the HTTP status and reading the
 * fields of a JSON error body when there is one. The two transformers apply translate to every
 * error of a Single or Completable and pass any other error through as it is.
 */
package com.symerex.client.rest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.HttpException;
import rx.Completable;
import rx.Single;

/**
 * A failed backend call with the backend's error body: HTTP status, error code, diagnostic code and
 * message. The transformers turn Retrofit's HttpException into this.
 */
public class MobiErrorException extends RuntimeException {

    public final int httpCode;
    public final String errorCode;
    public final String diagnosticCode;

    public MobiErrorException(int httpCode, String errorCode, String diagnosticCode, String message, Throwable cause) {
        super(message, cause);
        this.httpCode = httpCode;
        this.errorCode = errorCode;
        this.diagnosticCode = diagnosticCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getDiagnosticCode() {
        return diagnosticCode;
    }

    /** The throwable as a MobiErrorException when it is an HTTP error, else unchanged. */
    public static Throwable translate(Throwable throwable) {
        if (!(throwable instanceof HttpException)) {
            return throwable;
        }
        HttpException http = (HttpException) throwable;
        String errorCode = null;
        // These are the defaults when the body lacks a field: errorCode stays null, diagnosticCode
        // is the status as text (404 gives "404"), and message is the HTTP status message.
        String diagnosticCode = String.valueOf(http.code());
        String message = http.message();
        try {
            // Any failure below lands in the catch, such as a non-JSON body, a JSON array, or a
            // field that holds an object. Fields read before the failure keep their body values.
            // For example, {"error_code":"E1","message":{}} yields errorCode E1 with the HTTP
            // status message.
            okhttp3.ResponseBody body = http.response() == null ? null : http.response().errorBody();
            if (body != null) {
                JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                if (json.has("error_code")) errorCode = json.get("error_code").getAsString();
                if (json.has("diagnostic_code")) diagnosticCode = json.get("diagnostic_code").getAsString();
                if (json.has("message")) message = json.get("message").getAsString();
            }
        } catch (Exception ignored) {
            // not a JSON error body: keep the HTTP status and message
        }
        // httpCode always comes from the status, never from the body, and the original
        // HttpException is kept as the cause.
        return new MobiErrorException(http.code(), errorCode, diagnosticCode, message, throwable);
    }

    public static <T> Single.Transformer<T, T> translateHttpExceptionSingle(Class<T> type) {
        // Applied with compose. Errors that are not HTTP errors come out unchanged, because
        // translate returns them as given.
        return single -> single.onErrorResumeNext(t -> Single.error(translate(t)));
    }

    public static Completable.Transformer translateHttpExceptionCompleteable() {
        return completable -> completable.onErrorResumeNext(t -> Completable.error(translate(t)));
    }
}

/*
 * Turns the throwable of a failed REST call into a short numeric code for diagnostics.
 * diagnosticCode walks the cause chain and answers at the first throwable it knows: a
 * MobiErrorException gives its own code or HTTP status, a retrofit HttpException is translated and
 * read again, and socket failures map to the DIAG_ constants.
 */
package com.symerex.client.rest;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/** Helpers of the REST layer. */
public final class RestUtil {

    /** Diagnostic code when the backend could not be reached (connection refused). */
    public static final String DIAG_NO_CONNECTION = "1";
    /** Diagnostic code when the backend did not answer in time. */
    public static final String DIAG_TIMEOUT = "2";
    /** Diagnostic code when the backend's host is unknown. */
    public static final String DIAG_UNKNOWN_HOST = "3";
    /** Diagnostic code of any other I/O failure. */
    public static final String DIAG_IO = "4";

    private RestUtil() {}

    /**
     * The numeric diagnostic code of a failed call: the backend's diagnostic code or HTTP status,
     * or one of the DIAG_ codes for a call that got no answer; null when the throwable is not a
     * REST failure.
     */
    public static String diagnosticCode(Throwable throwable) {
        // Stops when a throwable names itself as its cause, so such a chain ends instead of
        // looping; a RuntimeException wrapping a SocketTimeoutException still yields DIAG_TIMEOUT.
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof MobiErrorException) {
                String code = ((MobiErrorException) t).diagnosticCode;
                // A code that is null, empty or not all digits falls back to the HTTP status: code
                // "E12" with status 503 gives "503".
                return isNumeric(code) ? code : String.valueOf(((MobiErrorException) t).httpCode);
            }
            if (t instanceof HttpException) {
                return diagnosticCode(MobiErrorException.translate(t));
            }
            // All three socket exceptions below are IOException subclasses, so they must be tested
            // before the IOException catch-all or each would read DIAG_IO.
            if (t instanceof ConnectException) return DIAG_NO_CONNECTION;
            if (t instanceof SocketTimeoutException) return DIAG_TIMEOUT;
            if (t instanceof UnknownHostException) return DIAG_UNKNOWN_HOST;
            if (t instanceof IOException) return DIAG_IO;
        }
        return null;
    }

    private static boolean isNumeric(String s) {
        return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit);
    }
}

/*
 * Collects the parts of one alert's code in public fields that callers set directly, then joins
 * them into the text shown. build gives only the domain and the code, and format adds the
 * diagnostic code.
 */
package app.content.util.alerts;

/**
 * Builds an alert's diagnostic code, "<domain>-<code>" (e.g. "NET-503"), and keeps its cause.
 */
public class AlertConfig {
    public final String domain;
    /**
     * Starts at 0, so for domain "NET" an alert whose code was never set builds as "NET-0".
     */
    public int code;
    public Throwable cause;
    /** The player's or server's own error code behind the alert, 0 when none. */
    public long errorCode;
    /** The diagnostic code the server gave, shown after the alert's code; empty when none. */
    public String diagnosticCode = "";
    /** Higher shows first when alerts compete. */
    public int priority;

    public AlertConfig(String domain) {
        this.domain = domain;
    }

    public AlertConfig setCause(Throwable cause) {
        this.cause = cause;
        return this;
    }

    public String build() {
        return domain + "-" + code;
    }

    @Override
    public String toString() {
        return build();
    }

    /** The code as shown to the user: "<domain>-<code>", then the diagnostic code when there is one. */
    public String format() {
        // Null and empty both count as none; with "X7" it gives "NET-503 X7".
        return diagnosticCode == null || diagnosticCode.isEmpty() ? build() : build() + " " + diagnosticCode;
    }
}

package app.content.util.alerts;

/**
 * Builds an alert's diagnostic code, "<domain>-<code>" (e.g. "NET-503"), and keeps its cause.
 */
public class AlertConfig {
    public final String domain;
    public int code;
    public Throwable cause;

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
}

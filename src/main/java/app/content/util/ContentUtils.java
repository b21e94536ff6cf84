package app.content.util;

import app.content.util.alerts.AlertConfig;

/**
 * Helpers on content and its errors.
 */
public final class ContentUtils {
    private ContentUtils() {
    }

    /** The diagnostic code "<domain>-<operationId>" of a failed operation, e.g. "DLI-3". */
    public static String getDiagnosticCode(Throwable throwable, String domain, int operationId) {
        AlertConfig config = new AlertConfig(domain);
        config.code = operationId;
        config.setCause(throwable);
        return config.build();
    }
}

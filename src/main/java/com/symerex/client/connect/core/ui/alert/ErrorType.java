/*
 * The kinds of error that a SimpleException carries to the alerts.
 */
package com.symerex.client.connect.core.ui.alert;

/**
 * Kinds of error the alerts report.
 */
public enum ErrorType {
    GENERIC_ERROR, NETWORK_ERROR, SERVER_ERROR, DATA_ERROR, MEDIA_ERROR, DEEPLINK_ERROR, GEO_LOCATION_ERROR,
    RECORDING_NOT_FOUND_ERROR, AUTH_FAILURE, ALERT_LOCATION_INVALID_COUNTRY
}

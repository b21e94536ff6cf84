/*
 * The shell implements this to show an alert on request; a false return means the alert was not
 * shown.
 */
package app.playback.resume;

import e.a.a.a.b.dialog.alert.Alert;

/** Receives the alerts the voice assistant asks the TV shell to show; true when shown. */
public interface AlexaCallback {
    boolean onAlertRequested(Alert alert);
}

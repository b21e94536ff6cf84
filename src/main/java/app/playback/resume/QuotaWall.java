/*
 * Holds one mutable flag. DowngradeDismissListener clears it through the field, and other code
 * reads it through isShown.
 */
package app.playback.resume;

/**
 * The recording-quota wall: the modal quota downgrade dialog of the TV shell while it is on
 * screen (QuotaDowngradeHandler raises it, DowngradeDismissListener takes it down). Other hints
 * (start over) wait while it shows.
 */
public final class QuotaWall {
    public boolean shown;

    public boolean isShown() {
        return shown;
    }
}

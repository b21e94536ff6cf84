/*
 * Holds one option row's texts and flags as final fields set once by the constructor, and builds
 * the row's spoken description from some of them.
 */
package app.ui.overlay;

import app.playback.resume.StringUtils;

/** The texts and flags of one bound option row, and the spoken description made from them. */
public class OptionRowModel {
    /** As PlaybackOptionRow computes it: true when the option can be played where the user is. */
    public final boolean restricted;
    public final boolean purchasable;
    public final String title;
    public final String subtitle;
    public final String extraInfo;
    public final String network;
    public final String startTime;
    public final String rating;
    public final String contentId;
    /**
     * Not final, so the description can be replaced after construction while the fields it was
     * built from cannot change.
     */
    public String contentDescription;

    public OptionRowModel(boolean restricted, boolean purchasable, String title, String subtitle, String extraInfo,
                          String network, String startTime, String rating, String contentId) {
        this.restricted = restricted;
        this.purchasable = purchasable;
        this.title = title;
        this.subtitle = subtitle;
        this.extraInfo = extraInfo;
        this.network = network;
        this.startTime = startTime;
        this.rating = rating;
        this.contentId = contentId;
        // Joins title, subtitle, network, rating and extra info in that order; the start time,
        // content ID and both flags play no part.
        this.contentDescription = StringUtils.listToSpacedString(title, subtitle, network, rating, extraInfo);
    }
}

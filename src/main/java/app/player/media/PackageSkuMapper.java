/*
 * A singleton Rx function that maps an offer id to its SKU id by trimming it.
 */
package app.player.media;

import rx.functions.Func1;

/**
 * Maps a channel package (offer) id to the SKU id it is sold under: the id without surrounding
 * blanks; packages and SKUs share their ids.
 */
public enum PackageSkuMapper implements Func1<String, String> {
    INSTANCE;

    @Override
    public String call(String offerId) {
        // Null stays null, " pkg1 " becomes "pkg1", and an all-blank id becomes empty.
        return offerId == null ? null : offerId.trim();
    }
}

/*
 * Searches an item's images one by one for a type, ignoring case.
 */
package app.shared.client.lib.core;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ImageData;

/** Finds an item's images by type. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** The item's first image of the given type ("wallpaper", "poster" ...), or null. */
    public static ImageData findImage(String type, ContentData item) {
        // A null item or image list gives null rather than an error; null entries in the list are
        // skipped.
        if (item == null || item.images == null) {
            return null;
        }
        for (ImageData image : item.images) {
            // Called on type, so type must not be null. An image whose type is null never matches.
            if (image != null && type.equalsIgnoreCase(image.type)) {
                return image;
            }
        }
        return null;
    }
}

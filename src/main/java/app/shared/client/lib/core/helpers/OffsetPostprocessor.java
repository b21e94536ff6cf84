/*
 * Fresco postprocessor that copies the part of a bitmap to the right of and below an offset into a
 * new bitmap.
 */
package app.shared.client.lib.core.helpers;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/** Crops a wallpaper from the given offset (x, y in pixels) so its subject clears the page header. */
public class OffsetPostprocessor extends BasePostprocessor {
    public final int offsetX;
    public final int offsetY;

    public OffsetPostprocessor(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        // Clamping to the last pixel keeps the crop at least one pixel wide. For a 1920x1080
        // source and offset (100, 50), the crop is 1820x1030; an x offset of 3000 becomes 1919,
        // leaving a one-pixel column.
        int x = Math.min(offsetX, Math.max(0, source.getWidth() - 1));
        int y = Math.min(offsetY, Math.max(0, source.getHeight() - 1));
        return bitmapFactory.createBitmap(source, x, y, source.getWidth() - x, source.getHeight() - y);
    }

    @Override
    public String getName() {
        // Both offsets go into the name, so postprocessors with different offsets get different
        // names.
        return "OffsetPostprocessor(" + offsetX + "," + offsetY + ")";
    }
}

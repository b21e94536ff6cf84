/*
 * Eager singleton that puts the default blackout image into a given image view. show sets the same
 * drawable resource for every kind value.
 */
package app.loading;

import android.widget.ImageView;

import com.amarillo.tv.platform.R;

/** Shows the app's splash art in an image view (behind the end-of-playback screen). */
public class SplashImageLoader {
    private static final SplashImageLoader INSTANCE = new SplashImageLoader();

    public static SplashImageLoader getInstance() {
        return INSTANCE;
    }

    /** Shows the splash of the given kind (1: full screen) in the view. */
    public void show(int kind, ImageView view) {
        view.setImageResource(R.drawable.blackout_default_image_1080);
    }
}

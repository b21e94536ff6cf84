/*
 * Used as the success action of a logo fetch. It takes only the first URL, sizes the view from
 * integer resources used as pixel values, then hands the URL to the view.
 */
package app.logo;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import rx.functions.Action1;

/**
 * Puts the first fetched logo URL into the image view, sized from the given integer resources; with
 * a listener, a view left without a logo collapses (GONE).
 */
public class LogoImageTarget implements Action1<List<String>> {
    public final ImageView imageView;
    public final int heightRes;
    public final int widthRes;
    public final boolean hasListener;

    public LogoImageTarget(ImageView imageView, int heightRes, int widthRes, boolean hasListener) {
        this.imageView = imageView;
        this.heightRes = heightRes;
        this.widthRes = widthRes;
        this.hasListener = hasListener;
    }

    @Override
    public void call(List<String> urls) {
        // A null or empty list, or an empty first URL, counts as no logo.
        String url = urls == null || urls.isEmpty() ? null : urls.get(0);
        if (url == null || url.isEmpty()) {
            imageView.setVisibility(hasListener ? View.GONE : View.INVISIBLE);
            return;
        }
        // The sizes are written only into layout params that already exist; a view without any
        // keeps its size.
        if (imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().width = imageView.getResources().getInteger(widthRes);
            imageView.getLayoutParams().height = imageView.getResources().getInteger(heightRes);
        }
        // A SimpleDraweeView fetches and shows the image from the parsed URI itself.
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(Uri.parse(url));
        }
    }
}

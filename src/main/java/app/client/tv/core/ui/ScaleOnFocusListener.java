/*
 * Focus listener that animates a view's scale to the factor when it gains focus and back to 1 when
 * it loses it, over 150 ms. For example, 1.1 grows the view by a tenth.
 */
package app.client.tv.core.ui;

import android.view.View;

/** Enlarges a view by the given factor while it has focus. */
public class ScaleOnFocusListener implements View.OnFocusChangeListener {
    public final float scale;

    public ScaleOnFocusListener(float scale) {
        this.scale = scale;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        float target = hasFocus ? scale : 1.0f;
        view.animate().scaleX(target).scaleY(target).setDuration(150L).start();
    }
}

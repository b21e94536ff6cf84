/*
 * Registered as a global layout listener, it recomputes the line cap from the view's inner height
 * after every layout pass, and sets an end ellipsis only when the cap changes.
 */
package app.logo;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * After each layout, limits a text view to the lines that fit its height (ending the text with
 * an ellipsis), so a long text never shows a cut line.
 */
public class AutoMaxLinesListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final TextView textView;

    public AutoMaxLinesListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onGlobalLayout() {
        int lineHeight = textView.getLineHeight();
        int height = textView.getHeight() - textView.getPaddingTop() - textView.getPaddingBottom();
        if (lineHeight <= 0 || height <= 0) {
            return;
        }
        // An inner height of 80 px with 24 px lines gives 3 lines; a view shorter than one line
        // still keeps 1.
        int lines = Math.max(1, height / lineHeight);
        // Only a change is applied: setting the same value again would lay out again for nothing.
        if (textView.getMaxLines() != lines) {
            textView.setMaxLines(lines);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}

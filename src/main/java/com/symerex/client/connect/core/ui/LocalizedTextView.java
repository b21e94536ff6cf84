/*
 * Shows the android:text string resource from the layout through the client dictionary instead of
 * the resource itself. Only the constructors that receive layout attributes do this.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.dictionary.ClientDictionary;

/**
 * A text view whose layout text (a string resource) is shown as the backend's dictionary has it,
 * falling back to the app's own string.
 */
public class LocalizedTextView extends AppCompatTextView {
    /**
     * The standard Android XML namespace, needed to read android:text from the attribute set.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public LocalizedTextView(Context context) {
        super(context);
    }

    public LocalizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        localize(attrs);
    }

    public LocalizedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        localize(attrs);
    }

    private void localize(AttributeSet attrs) {
        // The call returns the resource id only when android:text refers to a resource; a literal
        // text or a missing attribute gives 0.
        int textRes = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
        // 0 and the layout editor keep the text that the superclass constructor already set.
        if (textRes != 0 && !isInEditMode()) {
            setText(ClientDictionary.getInstance().getString(textRes));
        }
    }
}

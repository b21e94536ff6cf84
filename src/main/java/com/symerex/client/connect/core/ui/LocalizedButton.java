/*
 * Replaces the text given to the button with the client dictionary's entry for that text, when
 * there is one. Otherwise, and in the layout editor, it keeps the text as given.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button whose text is a dictionary key when the dictionary knows it (the app's own strings
 * are translated by the client dictionary), and plain text otherwise.
 */
public class LocalizedButton extends AppCompatButton {

    public LocalizedButton(Context context) {
        super(context);
    }

    public LocalizedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalizedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        String translated = null;
        // Null or empty text and the layout editor skip the lookup.
        if (text != null && text.length() > 0 && !isInEditMode()) {
            try {
                translated = app.util.dictionary.ClientDictionary.getInstance().lookup(text.toString());
            } catch (RuntimeException notReady) {
                translated = null;
            }
        }
        // An empty translation counts as none, so the button never goes blank because of the
        // dictionary.
        super.setText(translated != null && !translated.isEmpty() ? translated : text, type);
    }
}

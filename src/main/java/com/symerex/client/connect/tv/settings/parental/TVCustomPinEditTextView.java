/*
 * Hooks a PinKeypad, built from the screen's root view, to this PIN field. Every String-tagged
 * view in the keypad's keysContainer gets the keypad's shared click listener.
 */
package com.symerex.client.connect.tv.settings.parental;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.parental.CustomPinEditTextView;

import app.ui.pin.PinKeypad;

/** The TV PIN field, typed on the screen's on-screen keypad (the remote has no keyboard). */
public class TVCustomPinEditTextView extends CustomPinEditTextView {
    public PinKeypad keypad;

    public TVCustomPinEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Connects the keypad of the screen's layout: each of its tagged keys types into this field. */
    public void attachKeypad(View root) {
        // Each call builds a new PinKeypad and rebinds, so afterwards the keys use the newest
        // keypad's listener.
        keypad = new PinKeypad(root, this);
        bindKeys(keypad.keysContainer);
    }

    private void bindKeys(View view) {
        // Depth-first walk: any view whose tag is a String becomes a key, even a ViewGroup, whose
        // children are still visited. Views with a null or non-String tag are left alone.
        if (view.getTag() instanceof String) {
            view.setOnClickListener(keypad.keyClickListener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        }
    }
}

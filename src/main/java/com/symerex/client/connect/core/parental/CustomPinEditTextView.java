/*
 * Turns a text field into a PIN entry that reports once it holds exactly four characters. A text
 * watcher registered in the constructor checks the length after every edit and hands the text to
 * the listener.
 */
package com.symerex.client.connect.core.parental;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The parental PIN field: four digits; its listener gets the PIN once all four are in. */
public class CustomPinEditTextView extends AppCompatEditText {
    public static final int PIN_LENGTH = 4;

    /** Told the PIN once the field holds all its digits. */
    public interface OnPinEnteredListener {
        void onPinEntered(String pin);
    }

    public OnPinEnteredListener pinEnteredListener;

    public CustomPinEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Fires on every edit that leaves exactly four characters, so deleting a fifth one
                // or retyping the last digit reports again. The check counts characters only and
                // does not look at what they are.
                if (text.length() == PIN_LENGTH && pinEnteredListener != null) {
                    pinEnteredListener.onPinEntered(text.toString());
                }
            }
        });
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        pinEnteredListener = listener;
    }
}

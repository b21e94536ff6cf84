/*
 * Holds an on-screen keypad and the PIN field it edits. The constructor takes the context, an
 * inflater and the keys container from the given view, and keyClickListener turns key taps into
 * edits of the field's text.
 */
package app.ui.pin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.parental.CustomPinEditTextView;

public class PinKeypad {

    public Context context;
    public LayoutInflater inflater;
    public View keysView;
    public LinearLayout keysContainer;
    public CustomPinEditTextView pinEditText;

    public PinKeypad(View keysView, CustomPinEditTextView pinEditText) {
        this.keysView = keysView;
        this.pinEditText = pinEditText;

        this.context = this.keysView.getContext();
        this.inflater = LayoutInflater.from(context);

        keysContainer = (LinearLayout) this.keysView.findViewById(R.id.pin_view_keys_container);
    }

    /**
     * Each key view this listener is set on must carry a String tag, because the tag is cast to
     * String.
     */
    public View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Numeric key tags append a digit, any other key deletes the last one
            if (((String) view.getTag()).matches("[-+]?\\d*\\.?\\d+"))
                pinEditText.setText(pinEditText.getText().toString() + view.getTag());
            else {
                // Examples: tag "3" on "12" gives "123", and any non-numeric tag on "12" gives
                // "1". The regex also accepts signed or decimal tags such as "-1", which are
                // appended whole. On empty text, deleting changes nothing.
                String value = pinEditText.getText().toString();
                if (value.length() > 0) {
                    value = value.substring(0, value.length() - 1);
                    pinEditText.setText(value);
                }
            }
        }
    };
}

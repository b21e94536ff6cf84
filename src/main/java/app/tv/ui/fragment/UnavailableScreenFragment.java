package app.tv.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;

import app.util.dictionary.ClientDictionary;

/**
 * Shown in place of a TV screen that the shell routes to but that is not in this build yet (see
 * {@link ScreenFactory}): it says so, and BACK leaves it like any pushed screen. The screen's class
 * name is its "screen_class" argument.
 */
public class UnavailableScreenFragment extends BaseTvFragment {
    public static final String ARG_SCREEN_CLASS = "screen_class";

    public String getScreenClass() {
        return getArguments() != null ? getArguments().getString(ARG_SCREEN_CLASS) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        message.setTextSize(24);
        message.setBackgroundColor(0xEE000000);
        message.setText(ClientDictionary.getInstance().getString(R.string.screen_not_available));
        return message;
    }

    @Override
    public String getScreenName() {
        return "Unavailable";
    }
}

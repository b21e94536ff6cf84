/*
 * Feeds BaseWebFragment the fragment's own arguments, which are null if none were set.
 */
package com.symerex.client.connect.mobile.webview;

import android.os.Bundle;

/**
 * The in-app web page: a {@link BaseWebFragment} configured by its arguments.
 */
public class WebFragment extends BaseWebFragment {
    public static final String TAG = "WebFragment";

    @Override
    public Bundle getArgs() {
        return getArguments();
    }
}

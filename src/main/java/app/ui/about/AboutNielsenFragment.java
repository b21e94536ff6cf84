/*
 * A TV screen whose whole view is a WebView that loads the measurement opt-out address kept by the
 * manager singleton. Its title is a fixed English string.
 */
package app.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.nielsen.NielsenManager;
import app.tv.ui.fragment.BaseTvFragment;

/** TV "About Nielsen Measurement" when the dictionary has no text: Nielsen's opt-out page. */
public class AboutNielsenFragment extends BaseTvFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is built in code from the inflater's context, so no layout file is needed,
        // and each view creation starts a new load.
        WebView webView = new WebView(inflater.getContext());
        webView.loadUrl(NielsenManager.getInstance().getOptOutUrl());
        return webView;
    }

    @Override
    public String getTitle() {
        return "About Nielsen Measurements";
    }
}

/*
 * Shows a web page inside a fragment whose subclasses supply a Bundle of settings through getArgs.
 * onCreateView reads the URL, visibility flags and action-button settings from that Bundle. It
 * then either loads the page, hands a deep-linked page to another app, or shows a not-valid-URL
 * toast. The webView, progressBar, backButton and forwardButton fields are set there and shared
 * with the inner ProgressClient and PageClient, which update the progress bar and the back and
 * forward buttons as pages load. onClick routes the navigation buttons and the optional action
 * button, whose effect depends on buttonAction.
 */
package com.symerex.client.connect.mobile.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.ToastHelper;

import app.deeplink.DeepLinks;
import app.tv.client.shared.core.managers.ForceUpgradeManager;
import tv.client.app.core.connect.common.SharedPrefsManager;
import app.util.dictionary.ClientDictionary;
import app.ui.screen.BaseFragment;

/**
 * A simple {@link BaseFragment} subclass.
 */
public abstract class BaseWebFragment extends BaseFragment implements View.OnClickListener  {
    public WebView webView;
    public ProgressBar progressBar;
    public Button backButton;
    public Button forwardButton;
    /**
     * Compared case-insensitively with Home and ForceUpgrade in onClick; it is an empty string
     * when the action button is hidden, and null if the Bundle lacks the key.
     */
    public String buttonAction;
    public static final int errorCode = 0;

    /**
     * Called once per onCreateView. A null result skips all view setup, so only the toast is shown
     * and progressBar, backButton and forwardButton stay null, which is why the inner clients
     * null-check them.
     */
    public abstract Bundle getArgs();

    public BaseWebFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.webview_btn_back) {
            this.webView.goBack();
        } else if (id == R.id.webview_btn_fwd) {
            this.webView.goForward();
        } else if (id == R.id.webview_btn_refresh) {
            this.webView.reload();
        }else if (id == R.id.webview_btn_Action){
            // The go-home flag is stored before finish, so it is already set when the hosting
            // activity closes; any action other than Home or ForceUpgrade makes the click do
            // nothing.
            if("Home".equalsIgnoreCase(buttonAction))
            {
                SharedPrefsManager.getInstance().setGoHome(true);
                Activity webFragActivty = getActivity();
                webFragActivty.finish();
            }
            else
            if ("ForceUpgrade".equalsIgnoreCase(buttonAction))
            {
                ForceUpgradeManager.getInstance().openUpgrade(getActivity());
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_base_web, container, false);
        // Both clients are attached before any loadUrl below, so the first page's progress and
        // history events reach them.
        this.webView = (WebView) view.findViewById(R.id.webview);
        this.webView.setWebChromeClient(new ProgressClient());
        WebViewClient pageClient = new PageClient();
        webView.setWebViewClient(pageClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // A wide viewport plus the smallest initial scale lets the page start zoomed out, with
        // pinch zoom available but no on-screen zoom buttons.
        webView.setInitialScale(1);

        boolean isValidUrl = true;

        Activity ctx = getActivity();
        Bundle args = getArgs();

        ClientDictionary cd = AppManager.getAppComponent().clientDictionary();

        if (args != null) {

            String webViewUrl = args.getString("webViewUrl");
            boolean isControlVisiblity = args.getBoolean("webViewControlVisibility", false);
            boolean isButtonVisiblity = args.getBoolean("webViewButtonActionVisibility", false);

            // Text and action are read only when the button flag is true; otherwise both become
            // empty strings.
            String buttonText = isButtonVisiblity ? args.getString("webViewButtonText") : "";

            this.buttonAction = isButtonVisiblity ? args.getString("webViewButtonAction") : "";

            boolean isLinkFromDeepLink = false;
            // An absent or empty URL switches to deep-link mode: the URL comes from the launching
            // intent's query parameter, controls are forced visible and the action button hidden,
            // whatever the Bundle flags said.
            if (webViewUrl == null || webViewUrl.isEmpty()) {
                // fall back to the link carried by the deep link intent
                Uri deepLinkintentData = ctx.getIntent().getData();
                if (deepLinkintentData != null) {
                    webViewUrl = deepLinkintentData.getQueryParameter(this.getString(R.string.attributions_link_identifier));
                }
                isLinkFromDeepLink = true;
                isControlVisiblity = true;
                isButtonVisiblity = false;
            }
            if (!URLUtil.isHttpUrl(webViewUrl) && !URLUtil.isHttpsUrl(webViewUrl)) {
                isValidUrl = false;
            } else if (isLinkFromDeepLink) {
                // Any app or page can send the deep link, so its page opens in the browser, not in
                // this web view.
                DeepLinks.openExternalUrl(ctx, webViewUrl);
                // The rest of onCreateView still runs and returns the view even though the
                // activity is finishing.
                ctx.finish();
            } else {
                this.webView.loadUrl(webViewUrl);
            }
            // An invalid URL still falls through to the button and controls setup below, so the
            // screen appears with an empty web view.
            if (!isValidUrl && ctx != null) {
                ClientDictionary dictionary = AppManager.getAppComponent().clientDictionary();
                ToastHelper.show(getContext(), dictionary.getString(R.string.toast_webview_not_valid_url));
            }

            Button button = (Button) view.findViewById(R.id.webview_btn_Action);
            if (isButtonVisiblity) {
                button.setText(buttonText);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(this);
            } else {
                button.setVisibility(View.GONE);
            }
            RelativeLayout webviewControls = (RelativeLayout) view.findViewById(R.id.webview_controls);
            // Controls are hidden only if currently visible and shown only when requested; when
            // not requested and already hidden, nothing changes.
            if (!isControlVisiblity && webviewControls.getVisibility() == View.VISIBLE) {
                webviewControls.setVisibility(View.GONE);
            } else if (isControlVisiblity) {
                webviewControls.setVisibility(View.VISIBLE);
            }


            this.progressBar = (ProgressBar) view.findViewById(R.id.webview_progress);
            // A max of 100 matches the 0 to 100 progress values WebChromeClient reports.
            this.progressBar.setMax(100);
            this.backButton = (Button) view.findViewById(R.id.webview_btn_back);
            // loadUrl has only started at this point, so both checks are usually false and the
            // buttons start disabled until PageClient refreshes them.
            this.backButton.setEnabled(this.webView.canGoBack());
            this.backButton.setOnClickListener(this);
            this.forwardButton = (Button) view.findViewById(R.id.webview_btn_fwd);
            this.forwardButton.setEnabled(this.webView.canGoForward());
            this.forwardButton.setOnClickListener(this);
            view.findViewById(R.id.webview_btn_refresh).setOnClickListener(this);
        } else {
            if (ctx != null) {
                ToastHelper.show(ctx, cd.getString(R.string.toast_webview_not_valid_url));
            }
        }
        return view;
    }

    /**
     * Forwards each load-progress value to the bar; the null check covers fragments whose getArgs
     * returned null.
     */
    public class ProgressClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (BaseWebFragment.this.progressBar != null) {
                BaseWebFragment.this.progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Keeps the back and forward buttons in step with the web view's history, and shows the
     * progress bar only between page start and finish.
     */
    public class PageClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory (WebView view, String url, boolean isReload) {
            // Refreshes both buttons whenever history changes, in addition to the same refresh
            // done in onPageFinished.
            super.doUpdateVisitedHistory(view, url, isReload);
            if (BaseWebFragment.this.backButton != null) {
                BaseWebFragment.this.backButton.setEnabled(BaseWebFragment.this.webView.canGoBack());
            }
            if (BaseWebFragment.this.forwardButton != null) {
                BaseWebFragment.this.forwardButton.setEnabled(BaseWebFragment.this.webView.canGoForward());
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hiding the bar here pairs with onPageStarted making it visible again for the next
            // page.
            if(BaseWebFragment.this.progressBar != null)
                BaseWebFragment.this.progressBar.setVisibility(View.GONE);
            if (BaseWebFragment.this.backButton != null) {
                BaseWebFragment.this.backButton.setEnabled(BaseWebFragment.this.webView.canGoBack());
            }
            if (BaseWebFragment.this.forwardButton != null) {
                BaseWebFragment.this.forwardButton.setEnabled(BaseWebFragment.this.webView.canGoForward());
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(BaseWebFragment.this.progressBar != null)
                BaseWebFragment.this.progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Calls the fragment's onLoadError hook before the default handling, using the
            // deprecated callback form that reports an error code and failing URL.
            BaseWebFragment.this.onLoadError();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }



    /**
     * Final with an empty body, so subclasses cannot change what a load error does.
     */
    public final void onLoadError() {
    }
}

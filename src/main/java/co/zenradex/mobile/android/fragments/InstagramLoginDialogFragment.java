/*
 * Runs Instagram's token-in-redirect login inside a full-screen dialog WebView and turns the
 * redirect into app events. onCreateView inflates the layout, and initUI installs a WebViewClient
 * and loads the authorize page. Each redirect is inspected in shouldOverrideUrlLoading. A URL
 * carrying the access token is parsed, posted as a sticky InstagramTokenReceivedEvent plus an
 * InstagramLoginCompletedEvent, and logged; a denial or a main-frame load error only closes the
 * dialog. Every exit through clearAndDismiss wipes the WebView cache, history and cookies before
 * dismissing, and while resumed the fragment also closes itself when the network disappears.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import co.zenradex.mobile.android.Network;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.NetworkConnectivityChangedEvent;
import co.zenradex.mobile.android.events.instagram.InstagramLoginCompletedEvent;
import co.zenradex.mobile.android.events.instagram.InstagramTokenReceivedEvent;
import co.zenradex.mobile.android.utils.Metrics;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class InstagramLoginDialogFragment extends DialogFragment {

    public static final String TAG = "InstagramLoginDialogFragment";

    /**
     * Substrings searched for in each redirect URL; the token is checked before the denial, so a
     * URL containing both counts as a success.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String USER_DENIED = "user_denied";

    /**
     * Views from the inflated layout; the WebView callbacks swap their visibility so that only one
     * of the page and the progress indicator shows at a time.
     */
    private WebView mWebView;
    private LinearLayout mProgress;

    public static InstagramLoginDialogFragment newInstance() {
        return new InstagramLoginDialogFragment();
    }

    /**
     * Called when the Object is visible to the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to the resumed state, so connectivity events posted while paused
        // never reach onEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Called when Activity is no longer visible to user
     */
    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom dialog theme; setStyle has to run before the dialog is created, which
        // is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.webview_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_dialog_instagram_login, container, false);
        mWebView = (WebView) view.findViewById(R.id.instagram_webview);
        mProgress = (LinearLayout) view.findViewById(R.id.progress);
        initUI();
        return view;
    }

    private void initUI() {
        // If the layout has no WebView, nothing is configured and no login page is loaded.
        if (mWebView != null) {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    Timber.d("Current URL finished is: %s", url);
                    // Any finished page, including the first one, replaces the progress indicator
                    // with the WebView.
                    mProgress.setVisibility(View.INVISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading the URL itself; only token and
                    // denial redirects are consumed, and every other URL loads normally because
                    // false is returned.
                    boolean handled = true;
                    Timber.d("Current URL is: %s", url);
                    mProgress.setVisibility(View.INVISIBLE);
                    mWebView.setVisibility(View.VISIBLE);
                    if (url.contains(ACCESS_TOKEN)) {
                        extractAccessTokenAndCache(url);
                    } else if (url.contains(USER_DENIED)) {
                        clearAndDismiss();
                    } else {
                        handled = false;
                    }
                    return handled;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Failures of images, scripts and other sub-resources are ignored; only an
                    // error on the page itself ends the login as a failure.
                    if (!request.isForMainFrame()) {
                        return;
                    }
                    clearAndDismiss();
                    Metrics.logInstagramAuthentication(false);
                }
            });
            showInstagramLogin();
        }
    }

    private void showInstagramLogin() {
        if (isAdded()) {
            // response_type=token makes Instagram put the token directly in the redirect URL,
            // which shouldOverrideUrlLoading then catches.
            mWebView.loadUrl("https://instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=http://localhost:9000/api/v1/auth/instagram/&response_type=token");
        }
    }

    private void extractAccessTokenAndCache(String url) {
        if (isAdded()) {
            // Hides the page and shows the progress indicator while the events are posted, before
            // the dialog closes.
            mWebView.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            // Takes everything after the first '='; for a redirect ending in #access_token=abc,
            // the token is abc.
            String accessToken = url.substring(url.indexOf("=") + 1);
            Timber.v("AccessToken received");
            // Dropping the old sticky token first leaves only this token for subscribers that
            // register later and ask for sticky events.
            EventBus.getDefault().removeStickyEvent(InstagramTokenReceivedEvent.class);
            EventBus.getDefault().postSticky(new InstagramTokenReceivedEvent(accessToken));
            EventBus.getDefault().post(new InstagramLoginCompletedEvent());
            Metrics.logInstagramAuthentication(true);
            clearAndDismiss();
        }
    }

    private void clearAndDismiss() {
        // WebView callbacks can still fire after the fragment has left its activity; isAdded skips
        // the cleanup and dismiss in that case.
        if (isAdded()) {
            // Clearing cache, history and cookies means the next login dialog starts without this
            // session's Instagram state.
            mWebView.clearCache(true);
            mWebView.clearHistory();
            clearCookies();
            dismiss();
        }
    }

    public void clearCookies() {
        // API 22 and up use CookieManager's removeAllCookies and flush; older versions must route
        // the removal through a CookieSyncManager created with this fragment's context and sync it
        // to persist the change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(getContext());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Update UI elements after network status has changed
     *
     * @param event Object that carries network related data
     */
    @SuppressWarnings("unused")
    public void onEvent(NetworkConnectivityChangedEvent event) {
        onNetworkAvailabilityChanged();
    }

    /**
     * Update UI elements after network status has changed
     */
    private void onNetworkAvailabilityChanged() {
        // Only losing the network closes the dialog; regaining connectivity does nothing.
        if (!Network.get().isNetworkAvailable() && isAdded()) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is shown as an embedded view rather than as a
        // dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to fill the screen in both directions; this is done in
            // onStart because the window exists by then.
            dialog.getWindow().setLayout(width, height);
        }
    }
}

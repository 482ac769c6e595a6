/*
 * Loads a URL from the arguments into a JavaScript-enabled WebView and shows a progress bar while
 * each page loads. HingeWebClient forwards page start and finish to this fragment through
 * WebViewPageListener. Once a page has finished loading, taps on links that look like web URLs,
 * phone numbers or email addresses leave the WebView and go to an external app via ACTION_VIEW.
 * The back key walks the WebView history before falling through to the host.
 */
package co.zenradex.mobile.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class WebViewFragment extends Fragment implements WebViewPageListener {

    public static final String URL_KEY = "url_key";

    /**
     * Stays null when there are no arguments, in which case nothing is loaded.
     */
    private String mCurrentURL;
    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), getClass().getSimpleName());

        final Bundle args = getArguments();
        if (args != null) {
            mCurrentURL = args.getString(URL_KEY, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        mWebView = (WebView) rootView.findViewById(R.id.webPage);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // The client keeps only weak references to the activity and this fragment.
        mWebView.setWebViewClient(new HingeWebClient(getActivity(), this));
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the key down event only while history exists lets back fall through to
                // the host when the WebView has nowhere to go back to.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if(mWebView.canGoBack()) {
                                mWebView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        if (mCurrentURL != null) {
            Timber.v("Current PHOTO_URL  1[" + mCurrentURL + "]");
            mWebView.loadUrl(mCurrentURL);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.DestroyFragment), getClass().getSimpleName());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Called from HingeWebClient; mProgressBar was bound in onCreateView before any page could
        // start.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Static nested client holding weak references, so it does not keep the activity or fragment
     * reachable after they go away.
     */
    public static class HingeWebClient extends WebViewClient {

        private final WeakReference<Context> mContextReference;
        private final WeakReference<WebViewPageListener> mPageListenerReference;

        /**
         * False while a page is loading, so redirects during the first load stay inside the
         * WebView.
         */
        private boolean mIsPageLoaded = false;

        public HingeWebClient(@NonNull Context context, @NonNull WebViewPageListener pageListener) {
            mContextReference = new WeakReference<>(context);
            mPageListenerReference = new WeakReference<>(pageListener);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself.
            if (!mIsPageLoaded) {
                return false;
            }

            Context context = mContextReference.get();
            if (context == null) {
                // With the context gone, returning true drops the navigation rather than loading
                // it in place.
                return true;
            }

            if (!needOverrideUrl(url)) {
                return false;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The result is true even when no app handles the intent, so an unhandled link is
            // silently swallowed.
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
            }
            return true;
        }

        public boolean needOverrideUrl(String url) {
            if (StringUtils.isNotBlank(url)) {
                if (Patterns.WEB_URL.matcher(url).matches() || Patterns.PHONE.matcher(url).matches()) {
                    return true;
                }
            }

            return Patterns.EMAIL_ADDRESS.matcher(url).matches();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            final WebViewPageListener pageListener = mPageListenerReference.get();
            if (pageListener != null) {
                pageListener.onPageStarted(view, url, favicon);
            }

            // Reset after notifying, so any URL loaded before this page finishes stays in the
            // WebView.
            mIsPageLoaded = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            final WebViewPageListener pageListener = mPageListenerReference.get();
            if (pageListener != null) {
                pageListener.onPageFinished(view, url);
            }

            // From here on, link taps go through needOverrideUrl.
            mIsPageLoaded = true;
        }
    }
}

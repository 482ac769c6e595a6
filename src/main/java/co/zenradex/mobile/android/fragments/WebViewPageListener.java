/*
 * Package-private callback pair through which HingeWebClient reports page start and finish to
 * WebViewFragment.
 */
package co.zenradex.mobile.android.fragments;

import android.graphics.Bitmap;
import android.webkit.WebView;

interface WebViewPageListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);
}

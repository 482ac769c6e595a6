/*
 * Parses an html string into styled text, then replaces each URL span with a clickable span that
 * hands the span's URL to the listener. Clicks never go through the default URL opening. The
 * listener field is read only at click time, so it may be set before or after setTextHtml and may
 * be swapped later.
 */
package co.zenradex.mobile.android.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView showing html whose links are handed to an {@link OnLinkClickListener} instead of
 * being opened in a browser.
 */
public class TextViewWithLinks extends TextView {

    private OnLinkClickListener mOnLinkClickListener;

    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    public TextViewWithLinks(Context context) {
        super(context);
    }

    public TextViewWithLinks(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        mOnLinkClickListener = listener;
    }

    public void setTextHtml(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        // getSpans returns an array taken before the loop, so removing and adding spans inside it
        // does not disturb the iteration. Start and end are read first because a removed span no
        // longer has a position.
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With no listener set, a click on a link does nothing.
                    if (mOnLinkClickListener != null) {
                        mOnLinkClickListener.onLinkClick(span.getURL());
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // LinkMovementMethod routes touches on the text to ClickableSpan.onClick; without it the
        // links would not react.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

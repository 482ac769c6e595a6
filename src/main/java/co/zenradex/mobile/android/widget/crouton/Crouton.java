/*
 * Attaches a view to the top of the activity's content frame, fades it in, and after its duration
 * fades it out and detaches it. Each attached banner sits in a static list so that
 * cancelAllCroutons can take them all down at once. All calls touch views and a list without
 * locking, so they belong on the main thread.
 */
package co.zenradex.mobile.android.widget.crouton;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-app banner: a view laid over the top of an activity's content that slides in and goes
 * away by itself after a while, or when all banners are cancelled.
 */
public class Crouton {

    private static final int DEFAULT_DURATION_MILLIS = 3000;
    private static final long SLIDE_MILLIS = 250;
    /**
     * Holds the banners currently attached: a banner is added in show and leaves only in remove.
     */
    private static final List<Crouton> sShowing = new ArrayList<>();

    private final Activity mActivity;
    private final View mView;
    private final int mDurationMillis;

    /**
     * Posted on the banner's own view in show, and taken off again with removeCallbacks in remove.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Crouton(Activity activity, View view, int durationMillis) {
        mActivity = activity;
        mView = view;
        mDurationMillis = durationMillis;
    }

    public static Crouton makeText(Activity activity, CharSequence text, Style style) {
        TextView view = new TextView(activity);
        // 12 dp of padding in pixels, for example 36 px at density 3.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xffffffff);
        view.setBackgroundColor(style.mBackgroundColor);
        view.setText(text);
        return new Crouton(activity, view, style.mDurationMillis);
    }

    /** Shows the given view as a banner over the activity. */
    public static void show(Activity activity, View customView) {
        new Crouton(activity, customView, DEFAULT_DURATION_MILLIS).show();
    }

    /** Removes every banner shown, at once. */
    public static void cancelAllCroutons() {
        // Loops over a copy because remove takes each banner out of sShowing. Cancelling the
        // animation first means a running fade-out never reaches its end action, so remove is not
        // called twice.
        for (Crouton crouton : new ArrayList<>(sShowing)) {
            crouton.mView.animate().cancel();
            crouton.remove();
        }
    }

    public void show() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Without a content frame, or when the view is already attached, show does nothing, so
        // showing the same banner twice adds it once.
        if (content == null || mView.getParent() != null) {
            return;
        }
        content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        sShowing.add(this);
        mView.setAlpha(0f);
        mView.animate().alpha(1f).setDuration(SLIDE_MILLIS);
        // The duration counts from the start of the fade-in, not from its end.
        mView.postDelayed(mHide, mDurationMillis);
    }

    private void hide() {
        mView.animate().alpha(0f).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
    }

    private void remove() {
        // Clears a pending hide, so a banner removed early does not start a fade-out afterwards.
        mView.removeCallbacks(mHide);
        sShowing.remove(this);
        if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}

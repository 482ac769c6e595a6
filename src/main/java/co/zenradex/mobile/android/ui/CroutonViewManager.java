/*
 * Builds the banner view for one banner event and sends taps on it to the default EventBus.
 * createInstance pairs a weakly held Activity with the event. inflateCustomView then builds a
 * centred white-text TextView with density-scaled padding and a background colour chosen from the
 * event's content type. Its click listener posts a CroutonClickEvent wrapping the same event.
 */
package co.zenradex.mobile.android.ui;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.CroutonClickEvent;
import co.zenradex.mobile.android.events.CroutonEvent;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Makes the banner view of a {@link CroutonEvent}: its message on a colour for its kind; a tap on
 * it posts a {@link CroutonClickEvent}.
 */
public class CroutonViewManager {

    /**
     * Held weakly so this object alone does not keep the Activity from being collected.
     */
    private final WeakReference<Activity> mActivity;
    private final CroutonEvent mCroutonEvent;

    private CroutonViewManager(WeakReference<Activity> activity, CroutonEvent croutonEvent) {
        mActivity = activity;
        mCroutonEvent = croutonEvent;
    }

    public static CroutonViewManager createInstance(WeakReference<Activity> activity, CroutonEvent croutonEvent) {
        return new CroutonViewManager(activity, croutonEvent);
    }

    public View inflateCustomView() {
        Activity activity = mActivity.get();
        TextView view = new TextView(activity);
        // 12 dp converted to pixels; at density 2.0 this gives 24 px on each side.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xffffffff);
        view.setBackgroundColor(ContextCompat.getColor(activity, getColor(mCroutonEvent.getContentType())));
        view.setText(mCroutonEvent.getMessage());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CroutonClickEvent(mCroutonEvent));
            }
        });
        return view;
    }

    /**
     * Failure and Deprecated share red, Saved gets green, and any other content type falls through
     * to the default blue.
     */
    private static int getColor(CroutonEvent.ContentType contentType) {
        switch (contentType) {
            case Failure:
            case Deprecated:
                return R.color.red_error;
            case Saved:
                return R.color.green_event;
            default:
                return R.color.blue_hinge;
        }
    }
}

/*
 * Drawer layout that catches any exception thrown while DrawerLayout decides whether to intercept
 * a touch, and logs it instead of letting it escape touch dispatch.
 */
package co.zenradex.mobile.android.ui.main;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import timber.log.Timber;

public class NavDrawerLayout extends DrawerLayout {

    public NavDrawerLayout(Context context) {
        super(context);
    }

    public NavDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch(Exception ex) {
            // Logged as a warning tagged with a generic UI breadcrumb string.
            Timber.w(ex, "%s: Exception while calling onInterceptTouchEvent() in DrawerLayout", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic));
            // Returning false means the drawer does not intercept, so the event carries on to the
            // child views.
            return false;
        }
    }
}

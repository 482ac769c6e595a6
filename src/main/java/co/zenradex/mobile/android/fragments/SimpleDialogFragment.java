/*
 * Base dialog fragment that logs a breadcrumb line with the runtime subclass name on create and
 * destroy. Subclasses overriding these methods must call super to keep the log.
 */
package co.zenradex.mobile.android.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import timber.log.Timber;

/**
 * Dialog fragment support lifecycle log
 */

public class SimpleDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getClass() gives the concrete subclass, so a subclass such as VersionDialogFragment logs
        // its own name.
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateDialog), getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.DestroyDialog), getClass().getSimpleName());
    }
}

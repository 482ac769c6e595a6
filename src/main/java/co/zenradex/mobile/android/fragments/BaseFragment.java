/*
 * Adds breadcrumb logging on fragment create and destroy, sets the activity title from a string
 * resource supplied by the subclass once the activity is created, and handles the action bar home
 * item by navigating up.
 */
package co.zenradex.mobile.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import timber.log.Timber;

/**
 * Base fragment that logs its creation and destruction and sets the activity title.
 *
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS,
                Breadcrumbs.Name.CreateFragment), getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS,
                Breadcrumbs.Name.DestroyFragment), getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            // Home is reported as handled; NavUtils.navigateUpFromSameTask goes to the parent
            // activity declared in the manifest.
            case android.R.id.home:
                // App icon in action bar clicked; navigate up
                NavUtils.navigateUpFromSameTask(getActivity());
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }

        return handled;
    }

    /**
     * String resource id passed to Activity.setTitle; each subclass supplies its own.
     */
    public abstract int getTitleResourceId();

    protected void setTitle() {
        // Skipped when the fragment is not attached, since getActivity() may then be null.
        if (this.isAdded()) {
            getActivity().setTitle(getTitleResourceId());
        }
    }
}

/*
 * Gives access to an activity's support action bar and its toolbar.
 */
package co.zenradex.mobile.android.activities;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

public interface ActivityToolbarProvider {
    ActionBar getSupportActionBar();
    Toolbar getToolbar();
}

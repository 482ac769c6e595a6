/*
 * Toolbar provider that also receives overlay fragment resume and destroy callbacks.
 */
package co.zenradex.mobile.android.ui.main;

import co.zenradex.mobile.android.activities.ActivityToolbarProvider;

public interface DrawerActivityProvider extends ActivityToolbarProvider {

    void onOverlayFragmentResume();

    void onOverlayFragmentDestroy();
}

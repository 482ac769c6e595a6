/*
 * Runs the home screen: a ViewPager with two tab pages (Batch and Match) under a TabLayout, a
 * navigation drawer, and an overlay container that shows one fragment (own profile or after-party)
 * over the tabs. Tab changes from a swipe, a drawer item or an incoming intent all go through the
 * pager. The pager's page listener records the selected Screen and posts it on the default
 * EventBus. Opening an overlay hides the tabs. Closing it pops the overlay's back-stack entry and
 * restores the title, the tabs and the drawer icon through onOverlayFragmentDestroy. Intents can
 * jump straight to the Match tab, both at creation and when the activity is reused through
 * onNewIntent.
 */
package co.zenradex.mobile.android.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.activities.DebugActivity;
import co.zenradex.mobile.android.activities.LifecycleActivity;
import co.zenradex.mobile.android.activities.AuthorizedActivity;
import co.zenradex.mobile.android.activities.PreferencesActivity;
import co.zenradex.mobile.android.events.HomeScreenShown;
import co.zenradex.mobile.android.events.OpenActivityEvent;
import co.zenradex.mobile.android.fragments.AfterPartyFragment;
import co.zenradex.mobile.android.ui.profile.SelfProfileFragment;
import co.zenradex.mobile.android.utils.BuildConfigManager;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.Notifier;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import timber.log.Timber;

/**
 * The main screen after login: the Batch and Match tabs, and a drawer that opens the user's
 * own profile, the preferences, the after-party events and (outside Play Store builds) debug.
 */
public class DrawerActivity extends AuthorizedActivity implements DrawerActivityProvider {

    /**
     * Extra holding a Notifier.EntryTypes. When it is present the app open is logged, and MATCH or
     * CHAT selects the Match tab.
     */
    public static final String INTENT_ARG_ENTRY_TYPE = "entry_type";
    /**
     * Extra holding a LifecycleActivity.IntentTypes; only CHAT has an effect here, selecting the
     * Match tab.
     */
    public static final String INTENT_ARG_INTENT_TYPE = "intent_type";

    /** The screens of the main screen; the selected one is posted on the event bus. */
    public enum Screen {
        /**
         * The Batch and Match ordinals (0 and 1) serve as both pager positions and drawer item
         * ids, while Profile and AfterParty are drawer ids only. Adding a value shifts the ids of
         * the preferences and debug items, which are derived from values().length.
         */
        Batch, Match, Profile, AfterParty
    }

    /** Event codes of {@link OpenActivityEvent}. */
    private static final int OPEN_PREFERENCES = 0;
    /**
     * onEventMainThread ignores any other code.
     */
    private static final int OPEN_PROFILE = 1;

    /**
     * Names both the overlay fragment and its back-stack entry, so closeOverlay can pop it by
     * name.
     */
    private static final String OVERLAY_TAG = "overlay";

    private NavDrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private View mOverlay;
    /**
     * Stays Batch, the pager's first page, until the first onPageSelected.
     */
    private Screen mSelectedTab = Screen.Batch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);

        mDrawerLayout = (NavDrawerLayout) findViewById(R.id.drawer_layout);
        mToolbar = (Toolbar) findViewById(R.id.base_toolbar);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mOverlay = findViewById(R.id.overlay);

        setSupportActionBar(mToolbar);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close);
        // Lets the toggle follow the drawer as it slides, animating the toolbar icon.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        setUpDrawerMenu((NavigationView) findViewById(R.id.drawer_navigation));

        // The adapter must supply pages at positions 0 and 1 for the tab labels below and for the
        // Screen lookup in onPageSelected.
        mViewPager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
        setFixedSpeedScroller(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager builds one tab per page; these lines relabel the first two tabs by
        // Screen ordinal.
        mTabLayout.getTabAt(Screen.Batch.ordinal()).setText(R.string.drawer_tab_batch);
        mTabLayout.getTabAt(Screen.Match.ordinal()).setText(R.string.drawer_tab_match);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position indexes Screen.values() directly, so pager positions must stay
                // within the enum's range.
                selectTab(Screen.values()[position]);
            }
        });

        setUpActionBar();
        // Runs after the pager is set up, because a matching intent changes its page.
        handleIntent(getIntent());
        Timber.i(new HomeScreenShown(), HomeScreenShown.MESSAGE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores this intent so later getIntent calls return it instead of the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After a restore, syncs the drawer icon with whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public Metrics.AppLocation getLocation() {
        return Metrics.AppLocation.HOME;
    }

    /**
     * Opens the tab the intent asks for: the matches after a chat or a match notification.
     */
    private void handleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // Starts true only for the CHAT intent type. The checks below can only raise the flag,
        // never clear it.
        boolean showMatches = intent.getSerializableExtra(INTENT_ARG_INTENT_TYPE) == LifecycleActivity.IntentTypes.CHAT;

        Uri data = intent.getData();
        // A data URI with a "matches" path segment also selects the Match tab.
        if (data != null && data.getPathSegments().contains("matches")) {
            showMatches = true;
        }

        Notifier.EntryTypes entryType = (Notifier.EntryTypes) intent.getSerializableExtra(INTENT_ARG_ENTRY_TYPE);
        if (entryType != null) {
            // Logged for every intent that carries an entry type, whether or not it leads to the
            // Match tab.
            Metrics.logAppOpen(entryType, false, false);
            showMatches |= entryType == Notifier.EntryTypes.MATCH || entryType == Notifier.EntryTypes.CHAT;
        }

        if (showMatches) {
            // Closing any overlay first keeps the Match tab from staying hidden under a profile or
            // after-party screen.
            closeOverlay();
            // If this changes the page, the page listener records the new Screen and posts it.
            mViewPager.setCurrentItem(Screen.Match.ordinal());
        }
    }

    private void selectTab(@NonNull Screen screen) {
        mSelectedTab = screen;
        // Every tab the pager selects reaches subscribers of Screen on the default bus.
        EventBus.getDefault().post(screen);
    }

    /**
     * Only pager page changes update this, so opening an overlay leaves it unchanged.
     */
    public Screen getSelectedTab() {
        return mSelectedTab;
    }

    /* Drawer */

    private void setUpDrawerMenu(@NonNull NavigationView navigationView) {
        Menu menu = navigationView.getMenu();
        menu.add(Menu.NONE, Screen.Batch.ordinal(), Menu.NONE, R.string.drawer_tab_batch);
        menu.add(Menu.NONE, Screen.Match.ordinal(), Menu.NONE, R.string.drawer_tab_match);
        menu.add(Menu.NONE, Screen.Profile.ordinal(), Menu.NONE, R.string.drawer_my_profile);
        menu.add(Menu.NONE, Screen.AfterParty.ordinal(), Menu.NONE, R.string.drawer_after_party);
        // Preferences takes the id right after the last Screen ordinal (4 with four screens) and
        // debug takes the next (5). onDrawerItemSelected decodes the same formulas.
        menu.add(Menu.NONE, Screen.values().length, Menu.NONE, R.string.drawer_preferences);
        // The debug item is added only outside Play Store releases.
        if (!BuildConfigManager.getInstance().isPlayStoreRelease()) {
            menu.add(Menu.NONE, Screen.values().length + 1, Menu.NONE, R.string.drawer_debug);
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer starts closing before the item is acted on, so an overlay or new
                // activity opens as it slides shut.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                onDrawerItemSelected(item.getItemId());
                // Returning true marks the item as handled, so the navigation view shows it as
                // selected.
                return true;
            }
        });
    }

    private void onDrawerItemSelected(int itemId) {
        if (itemId == Screen.Batch.ordinal() || itemId == Screen.Match.ordinal()) {
            closeOverlay();
            // Here the item id equals the pager position, so the drawer choice and the tab strip
            // land on the same page.
            mViewPager.setCurrentItem(itemId);
        } else if (itemId == Screen.Profile.ordinal()) {
            openOverlay(SelfProfileFragment.newInstance());
        } else if (itemId == Screen.AfterParty.ordinal()) {
            openOverlay(new AfterPartyFragment());
        } else if (itemId == Screen.values().length) {
            startActivity(new Intent(this, PreferencesActivity.class));
        } else {
            // Any id not matched above opens the debug screen; in practice that is the debug
            // item's id, values().length + 1.
            startActivity(new Intent(this, DebugActivity.class));
        }
    }

    /**
     * Links of the match list: 0 opens the preferences, 1 the user's own profile.
     */
    public void onEventMainThread(OpenActivityEvent event) {
        // EventBus calls methods named onEventMainThread on the main thread, so opening a fragment
        // or activity here is allowed.
        if (event.getEventCode() == OPEN_PROFILE) {
            openOverlay(SelfProfileFragment.newInstance());
        } else if (event.getEventCode() == OPEN_PREFERENCES) {
            startActivity(new Intent(this, PreferencesActivity.class));
        }
    }

    /* Overlays: screens shown over the tabs (own profile, after-party events) */

    private void openOverlay(@NonNull Fragment fragment) {
        // Any current overlay is popped first, so at most one overlay entry is stacked from here.
        closeOverlay();
        mOverlay.setVisibility(View.VISIBLE);
        // The fragment is placed on the back stack so that both Back and closeOverlay can remove
        // it. commit is asynchronous, so the fragment appears only after the transaction runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.overlay, fragment, OVERLAY_TAG)
                .addToBackStack(OVERLAY_TAG)
                .commit();
    }

    private void closeOverlay() {
        // Synchronously pops the latest entry named by OVERLAY_TAG together with every entry above
        // it; if there is no such entry, nothing is popped.
        getSupportFragmentManager().popBackStackImmediate(OVERLAY_TAG,
                android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Called directly so the tabs, title and container visibility are restored even when there
        // was no overlay to pop.
        onOverlayFragmentDestroy();
    }

    @Override
    public void onOverlayFragmentResume() {
        // DrawerActivityProvider callback: shows the container and hides the tabs so the overlay
        // fills the area below the toolbar.
        mOverlay.setVisibility(View.VISIBLE);
        hideActionBarTabs();
    }

    @Override
    public void onOverlayFragmentDestroy() {
        // Hides the container and returns the toolbar and tabs to their tab-screen state.
        mOverlay.setVisibility(View.GONE);
        setUpActionBar();
    }

    /**
     * The action bar of the tabs: app title, drawer toggle, tabs shown.
     */
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            // Puts the app name back as the toolbar title.
            actionBar.setTitle(R.string.app_name);
        }
        mTabLayout.setVisibility(View.VISIBLE);
        // Re-syncs the drawer icon with the drawer's current state.
        mDrawerToggle.syncState();
    }

    public void hideActionBarTabs() {
        mTabLayout.setVisibility(View.GONE);
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the toolbar's home icon to open or close the drawer; all
        // other items fall through.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then clears the overlay, and only then leaves the
        // activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Any back-stack entry counts here; closeOverlay pops from the overlay entry upward.
            closeOverlay();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tab changes scroll at the speed the app sets ({@link FixedSpeedScroller}).
     */
    private void setFixedSpeedScroller(@NonNull ViewPager viewPager) {
        try {
            // Reaches ViewPager's private scroller by its field name. If the field is absent, the
            // catch keeps the default scroller.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, new FixedSpeedScroller(this, new DecelerateInterpolator()));
        } catch (Exception e) {
            // Failure is only logged; tabs still switch, at the default speed.
            Timber.w(e, "Could not set the tab scroller");
        }
    }
}

package co.zenradex.mobile.android.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.fragments.WebViewFragment;
import co.zenradex.mobile.android.utils.NoScrollPager;

import java.lang.ref.WeakReference;

/**
 * Shows the privacy policy and the terms of service in two tabs
 */
public class TermsActivity extends AppCompatActivity {

    public static final String URL_PRIVACY = "http://www.app.example/privacy/";
    public static final String URL_TERMS = "http://www.app.example/terms/";
    public static final String ARG_CURRENT_TAB = "ARG_CURRENT_TAB";
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link NoScrollPager} that will host the section contents.
     */
    NoScrollPager mViewPager;
    /**
     * The {@link TabLayout} containing the tabs (Buttons)
     */
    TabLayout mTabLayout;
    private int mCurrentTab;


    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras or a missing key leave tab 0, the privacy page.
            mCurrentTab = b.getInt(ARG_CURRENT_TAB, 0);
        }
        setContentView(R.layout.activity_terms);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // Create the adapter that will return a fragment for each of the two
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (NoScrollPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Limit value in case it is an incorrect and unchecked argument
        mCurrentTab = Math.min(mCurrentTab, mSectionsPagerAdapter.getCount());
        // Called after setAdapter so the pager has pages to select. The true argument animates the
        // switch.
        mViewPager.setCurrentItem(mCurrentTab, true);

        // Create the Tabs with the ViewPager
        mTabLayout.setupWithViewPager(mViewPager);

        // Set Support Toolbar in code
        Toolbar toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated. The toolbar's home button is handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Respond to Home button action bar
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    static final class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Held weakly so the adapter does not keep the activity alive; titles become null once it
         * is collected.
         */
        private final WeakReference<Context> mContextReference;

        public SectionsPagerAdapter(FragmentManager fm, @NonNull Context context) {
            super(fm);
            mContextReference = new WeakReference<>(context);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            switch (position) {
                // Positions 0 and 1 give the privacy and terms pages. Any other position gives a
                // WebViewFragment with no url_key.
                case 0:
                    args.putString("url_key", URL_PRIVACY);
                    break;
                case 1:
                    args.putString("url_key", URL_TERMS);
                    break;
                default:
            }
            args.putString(ARG_SECTION_NUMBER, "");
            Fragment fragment = new WebViewFragment();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Must stay in step with the cases in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String textId = null;
            Context c = mContextReference.get();
            if (c != null) {
                // Resource names run opposite to the positions: position 0, the privacy page,
                // takes title_section2. A collected context or an unknown position gives a null
                // title.
                switch (position) {
                    case 0:
                        textId = c.getString(R.string.title_section2);
                        break;
                    case 1:
                        textId = c.getString(R.string.title_section1);
                        break;
                    default:
                        // Incorrect case. Returns null
                }
            }
            return textId;
        }
    }
}

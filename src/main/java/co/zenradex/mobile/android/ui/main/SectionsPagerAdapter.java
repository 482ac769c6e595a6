/*
 * Pager adapter for two pages: position 0 shows a BatchFragment and position 1 a MatchFragment,
 * each built through its newInstance factory when the pager asks for that page. It also offers
 * string lookups against the activity's base context without holding that context strongly.
 */
package co.zenradex.mobile.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import co.zenradex.mobile.android.fragments.BatchFragment;
import co.zenradex.mobile.android.ui.match.MatchFragment;

import java.lang.ref.WeakReference;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Weak so the adapter does not keep the context alive; getString returns null once it has been
     * collected.
     */
    WeakReference<Context> mContext;

    public SectionsPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        mContext = new WeakReference<>(activity.getBaseContext());
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        switch(position) {
            case 0:
                f = BatchFragment.newInstance();
                break;
            case 1:
                f = MatchFragment.newInstance();
                break;
            default:
                // getCount returns 2, so the pager asks only for positions 0 and 1.
                throw new IllegalArgumentException("Invalid position");
        }
        return f;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Nullable
    public String getString(int resId) {
        Context context = mContext.get();
        return context == null ? null : context.getString(resId);
    }
}

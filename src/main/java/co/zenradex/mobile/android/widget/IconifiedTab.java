/*
 * Builds a tab in code: an icon followed by a white title, centred in a horizontal row. The whole
 * tab sits at half opacity until selected. Icon and title are set after construction, and the
 * setSelected override switches the opacity.
 */
package co.zenradex.mobile.android.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab of the photo picker: an icon beside its title, dimmed while the tab is not selected.
 */
public class IconifiedTab extends LinearLayout {

    private static final float UNSELECTED_ALPHA = 0.5f;

    private final ImageView mIcon;
    private final TextView mTitle;

    public IconifiedTab(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mTitle.setTextColor(0xffffffff);
        // 8 dp turned into pixels by the display density, for example 16 px at density 2, as a gap
        // between the icon and the title.
        mTitle.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(mIcon);
        addView(mTitle);
        setAlpha(UNSELECTED_ALPHA);
    }

    public void setIcon(@DrawableRes int icon) {
        mIcon.setImageResource(icon);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The base call is kept so the selected state still reaches the child views; the alpha
        // then mirrors it.
        setAlpha(selected ? 1f : UNSELECTED_ALPHA);
    }
}

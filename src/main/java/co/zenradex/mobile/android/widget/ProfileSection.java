package co.zenradex.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of a profile (work, school, hometown, height...): its text with the section's icon,
 * which the layout gives as a compound drawable.
 */
public class ProfileSection extends TextView {

    /**
     * Adds nothing to TextView; the text and the icon come from the layout's attributes.
     */
    public ProfileSection(Context context) {
        super(context);
    }

    public ProfileSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

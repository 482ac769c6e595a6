package co.zenradex.mobile.android.widget.crouton;

/**
 * How a {@link Crouton} made from text looks and how long it stays.
 */
public class Style {

    /**
     * Opaque red, shown for 3000 ms.
     */
    public static final Style ALERT = new Style(0xffcc0000, 3000);

    /**
     * Package-private, so only Crouton reads them.
     */
    final int mBackgroundColor;
    final int mDurationMillis;

    public Style(int backgroundColor, int durationMillis) {
        mBackgroundColor = backgroundColor;
        mDurationMillis = durationMillis;
    }
}

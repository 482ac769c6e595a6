package co.zenradex.mobile.android.utils.lang;

/**
 * Helpers on {@link CharSequence} for {@link StringUtils}.
 */
class CharSequenceUtils {

    /**
     * Whether {@code length} characters of {@code cs} from {@code thisStart} match those of
     * {@code substring} from {@code start}; false when either region runs past its end.
     */
    static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart,
                                 CharSequence substring, int start, int length) {
        return cs.toString().regionMatches(ignoreCase, thisStart, substring.toString(), start, length);
    }
}

package co.zenradex.mobile.android.utils.lang;

final class CharSequenceUtils {

    private CharSequenceUtils() {
    }

    /**
     * Whether {@code length} characters of {@code cs} from {@code thisStart} equal those of
     * {@code substring} from {@code start} (ignoring case if asked); false when either runs short.
     */
    static boolean regionMatches(final CharSequence cs, final boolean ignoreCase, final int thisStart,
                                 final CharSequence substring, final int start, final int length) {
        // The lengths are compared by subtraction, so a large thisStart plus length cannot
        // overflow and pass the check.
        if (thisStart < 0 || start < 0 || length < 0
                || cs.length() - thisStart < length || substring.length() - start < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char c1 = cs.charAt(thisStart + i);
            char c2 = substring.charAt(start + i);
            // Both case mappings are tried, because some characters match under only one of them.
            if (c1 != c2 && (!ignoreCase
                    || (Character.toUpperCase(c1) != Character.toUpperCase(c2)
                    && Character.toLowerCase(c1) != Character.toLowerCase(c2)))) {
                return false;
            }
        }
        return true;
    }
}

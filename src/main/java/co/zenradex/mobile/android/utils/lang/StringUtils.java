package co.zenradex.mobile.android.utils.lang;

import java.nio.charset.Charset;
import java.util.Iterator;

import org.apache.commons.io.Charsets;

/**
 * Static string helpers. Every method accepts null input and never throws on it.
 */
public class StringUtils {

    public static final String CR = "\r";
    public static final String EMPTY = "";
    public static final String LF = "\n";
    public static final int INDEX_NOT_FOUND = -1;

    /**
     * The maximum size to which the padding constant(s) can expand.
     */
    private static final int PAD_LIMIT = 8192;
    public static final String SPACE = " ";

    /**
     * The same reference, including two nulls, counts as equal. A single null never does.
     */
    public static boolean equals(final CharSequence cs1, final CharSequence cs2) {
        if (cs1 == cs2) {
            return true;
        }
        if (cs1 == null || cs2 == null) {
            return false;
        }
        // Two Strings compare with String.equals. Other CharSequence types go through
        // regionMatches over the longer of the two lengths.
        if (cs1 instanceof String && cs2 instanceof String) {
            return cs1.equals(cs2);
        }
        return CharSequenceUtils.regionMatches(cs1, false, 0, cs2, 0, Math.max(cs1.length(), cs2.length()));
    }

    /**
     * Null, empty and whitespace-only text are all blank. Whitespace is judged by
     * Character.isWhitespace, so " \t\n" is blank.
     */
    public static boolean isBlank(final CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(final CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * Lengths must match before the case-insensitive comparison runs. Two nulls are equal; one
     * null is not.
     */
    public static boolean equalsIgnoreCase(final CharSequence str1, final CharSequence str2) {
        if (str1 == null || str2 == null) {
            return str1 == str2;
        } else if (str1 == str2) {
            return true;
        } else if (str1.length() != str2.length()) {
            return false;
        } else {
            return CharSequenceUtils.regionMatches(str1, true, 0, str2, 0, str1.length());
        }
    }

    /**
     * Returns true as soon as any one element is blank. isNoneBlank is its exact negation.
     */
    public static boolean isAnyBlank(final CharSequence... css) {
        if (ArrayUtils.isEmpty(css)) {
            return true;
        }
        for (final CharSequence cs : css){
            if (isBlank(cs)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlank(final CharSequence... css) {
        return !isAnyBlank(css);
    }

    public static String join(final Iterable<?> iterable, final String separator) {
        if (iterable == null) {
            return null;
        }
        return join(iterable.iterator(), separator);
    }

    /**
     * A null iterator gives null and no elements give "". Null elements add no text but still get
     * a separator, and a null separator joins elements directly. For example, [a, null, b] with
     * "," gives "a,,b".
     */
    public static String join(final Iterator<?> iterator, final String separator) {

        // handle null, zero and one elements before building a buffer
        if (iterator == null) {
            return null;
        }
        if (!iterator.hasNext()) {
            return EMPTY;
        }
        final Object first = iterator.next();
        if (!iterator.hasNext()) {
            // A single element skips the buffer and returns its toString, or "" when it is null.
            return first == null ? "" : first.toString();
        }

        // two or more elements
        final StringBuilder buf = new StringBuilder(256); // Java default is 16, probably too small
        if (first != null) {
            buf.append(first);
        }

        while (iterator.hasNext()) {
            if (separator != null) {
                buf.append(separator);
            }
            final Object obj = iterator.next();
            if (obj != null) {
                buf.append(obj);
            }
        }
        return buf.toString();
    }

    // Conversion
    // -----------------------------------------------------------------------
    /**
     * <p>Converts a String to a byte array using the specified character encoding.</p>
     *
     * @param string
     *            the String to convert, may be null
     * @param charset
     *            the {@link Charset} to use, may be null
     * @return the byte array, null if null string input
     */
    private static byte[] getBytes(final String string, final Charset charset) {
        // Null input gives null rather than an empty array.
        if (string == null) {
            return null;
        }
        return string.getBytes(charset);
    }

    /**
     * <p>Encodes the given string into a sequence of bytes using the UTF-8
     * charset, storing the result into a new byte array.</p>
     *
     * @param string the String to encode, may be null
     * @return encoded bytes, or null if the input string was null
     */
    public static byte[] getBytesUtf8(final String string) {
        return getBytes(string, Charsets.UTF_8);
    }
}

package co.zenradex.mobile.android.utils.text;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the length of a text, where a new line counts as {@code newLineLength} characters (it takes
 * the room of a line on the screen). Input that would go beyond the cap is cut to what still fits.
 */
public class TextLengthFilter implements InputFilter {

    private static final char NEW_LINE = '\n';

    private final int mMaxLength;
    private final int mNewLineLength;

    public TextLengthFilter(int maxLength, int newLineLength) {
        mMaxLength = maxLength;
        mNewLineLength = newLineLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int room = mMaxLength - (length(dest, 0, dstart) + length(dest, dend, dest.length()));
        if (length(source, start, end) <= room) {
            return null;
        }
        int keep = start;
        while (keep < end && weight(source.charAt(keep)) <= room) {
            room -= weight(source.charAt(keep));
            keep++;
        }
        return source.subSequence(start, keep);
    }

    private int length(CharSequence text, int start, int end) {
        int length = 0;
        for (int i = start; i < end; i++) {
            length += weight(text.charAt(i));
        }
        return length;
    }

    private int weight(char c) {
        return c == NEW_LINE ? mNewLineLength : 1;
    }
}

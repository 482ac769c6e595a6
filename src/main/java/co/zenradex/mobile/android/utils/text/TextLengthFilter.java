package co.zenradex.mobile.android.utils.text;

import android.text.InputFilter;
import android.text.Spanned;

import co.zenradex.mobile.android.Utils;

/**
 * Caps the length of a text, where a new line counts as {@code newLineLength} characters (it takes
 * the room of a line on the screen), as {@link Utils#getTextLength} counts it. Input that would go
 * beyond the cap is cut to what still fits.
 */
public class TextLengthFilter implements InputFilter {

    private final int mMaxLength;
    private final int mNewLineLength;

    public TextLengthFilter(int maxLength, int newLineLength) {
        mMaxLength = maxLength;
        mNewLineLength = newLineLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text that stays is dest without the span [dstart, dend) that the input replaces.
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        int room = mMaxLength - Utils.getTextLength(kept, mNewLineLength);
        int keep = end;
        // Cuts one character at a time from the end until the rest fits. With room 3 and
        // newLineLength 5, "ab\n" counts 7 and is cut to "ab". With no room, an empty sequence is
        // returned.
        while (keep > start && Utils.getTextLength(source.subSequence(start, keep).toString(), mNewLineLength) > room) {
            keep--;
        }
        // Returning null accepts the source as typed, spans and all.
        return keep == end ? null : source.subSequence(start, keep);
    }
}

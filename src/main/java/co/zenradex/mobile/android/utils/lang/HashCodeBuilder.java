package co.zenradex.mobile.android.utils.lang;

/**
 * Builds a hash code from the values of an object's fields: starting from an odd number, each
 * appended value adds its hash code to the total times an odd multiplier.
 */
public class HashCodeBuilder {

    private final int mMultiplier;
    private int mTotal;

    public HashCodeBuilder(int initialOddNumber, int multiplierOddNumber) {
        mTotal = initialOddNumber;
        mMultiplier = multiplierOddNumber;
    }

    public HashCodeBuilder append(Object value) {
        // Overflow wraps, which is harmless for a hash, and null adds 0. For example, 17 * 37 +
        // "a".hashCode() (97) = 726.
        mTotal = mTotal * mMultiplier + (value == null ? 0 : value.hashCode());
        return this;
    }

    public int toHashCode() {
        return mTotal;
    }

    public Integer build() {
        return toHashCode();
    }
}

/*
 * Treats null and zero-length object arrays alike as empty.
 */
package co.zenradex.mobile.android.utils.lang;

final class ArrayUtils {

    private ArrayUtils() {
    }

    static boolean isEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }
}

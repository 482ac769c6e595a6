package co.zenradex.mobile.android.utils.lang;

/**
 * Helpers on arrays for {@link StringUtils}.
 */
class ArrayUtils {

    static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}

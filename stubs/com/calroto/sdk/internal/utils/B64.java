package com.calroto.sdk.internal.utils;

import android.util.Base64;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 */
public class B64 {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }
}

package com.calroto.sdk.internal.utils;

import timber.log.Timber;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * Logs through Timber under a class's tag.
 */
public class Log {
    public static class Tag {
        final String name;

        Tag(String name) {
            this.name = name;
        }
    }

    public static Tag tag(Class<?> cls) {
        return new Tag(cls.getSimpleName());
    }

    public static void d(Tag tag, String message) {
        Timber.tag(tag.name);
        Timber.d(message);
    }

    public static void error(Tag tag, String message) {
        Timber.tag(tag.name);
        Timber.e(message);
    }

    public static void error(Tag tag, String message, Throwable throwable) {
        Timber.tag(tag.name);
        Timber.e(throwable, message);
    }
}

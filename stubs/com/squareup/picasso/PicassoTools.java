// Stand-in for the app's PicassoTools (not part of Picasso 2.5.2): written for this app. It lives in
// Picasso's package to reach Picasso's package-private memory cache.
package com.squareup.picasso;

/** Drops the images Picasso holds in memory. */
public final class PicassoTools {

    private PicassoTools() {
    }

    /** Empties Picasso's memory cache. */
    public static void clear(Picasso picasso) {
        picasso.cache.clear();
    }

    /**
     * Cancels what is still loading for {@code key} (a tag, or a target) and empties Picasso's
     * memory cache, once a screen or card that showed large photos is done with them.
     */
    public static void clear(Picasso picasso, Object key) {
        picasso.cancelTag(key);
        if (key instanceof Target) {
            picasso.cancelRequest((Target) key);
        }
        clear(picasso);
    }
}

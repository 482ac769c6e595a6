/*
 * Marker event with no state; its type alone is the signal.
 */
package co.zenradex.mobile.android.events;

public class GalleryTapToCloseEvent { }

/*
 * Event carrying a single album type, set once in the constructor and read back through its
 * getter.
 */
package co.zenradex.mobile.android.events.facebook;

import co.zenradex.mobile.android.data.Facebook;

public class NoSuchAlbumExistsEvent {

    private Facebook.AlbumType mAlbumType;

    public NoSuchAlbumExistsEvent(Facebook.AlbumType albumType) {
        mAlbumType = albumType;
    }

    public Facebook.AlbumType getAlbumType() {
        return mAlbumType;
    }

}

/*
 * FacebookAlbum subtype for profile albums; copying keeps the source's id and type.
 */
package co.zenradex.mobile.android.models.facebook;

public class ProfileAlbum extends FacebookAlbum {
    public ProfileAlbum() { }
    public ProfileAlbum(FacebookAlbum album) {
        super(album);
    }
}

/*
 * FacebookAlbum subtype for cover albums; copying keeps the source's id and type.
 */
package co.zenradex.mobile.android.models.facebook;

public class CoverAlbum extends FacebookAlbum {
    public CoverAlbum() { }
    public CoverAlbum(FacebookAlbum album) {
        super(album);
    }
}

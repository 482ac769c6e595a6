/*
 * FacebookAlbum subtype for tagged albums; copying keeps the source's id and type.
 */
package co.zenradex.mobile.android.models.facebook;

public class TaggedAlbum extends FacebookAlbum {
    public TaggedAlbum() { }
    public TaggedAlbum(FacebookAlbum album) {
        super(album);
    }
}

package co.zenradex.mobile.android.models.profile;

import com.google.gson.annotations.SerializedName;

/** One of the sizes in which Facebook serves a photo (the {@code images} of a {@link Photo}). */
public class Image {

    @SerializedName("source")
    private String mSource;
    /**
     * Width and height stay 0 when the response omits them.
     */
    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;
}

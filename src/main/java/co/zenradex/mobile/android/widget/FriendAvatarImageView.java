package co.zenradex.mobile.android.widget;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * The round avatar of the friend a potential is connected through, on the Batch cards.
 */
public class FriendAvatarImageView extends RoundedImageView {

    public FriendAvatarImageView(Context context) {
        super(context);
    }

    public FriendAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the photo at the given url, cropped to the given size.
     *
     * @param url      The photo's url
     * @param callback Told when the photo is loaded or failed, may be null
     * @param widthId  Dimension of the photo's width
     * @param heightId Dimension of the photo's height
     */
    public void loadImage(String url, @Nullable Callback callback, @DimenRes int widthId, @DimenRes int heightId) {
        // resizeDimen reads both dimensions in pixels. centerCrop scales the photo to cover that
        // whole box and cuts what overflows, so the round clip shows no empty edge. Picasso drops
        // any earlier load into this view.
        Picasso.with(getContext())
                .load(url)
                .resizeDimen(widthId, heightId)
                .centerCrop()
                .into(this, callback);
    }
}

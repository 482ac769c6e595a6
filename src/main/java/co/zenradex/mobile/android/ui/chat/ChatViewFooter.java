/*
 * Footer row holder that shows the subject's profile thumbnail and also looks up a typing
 * indicator and its wrapper. bindLayerData records the photo URL, then loads it with Picasso,
 * resized to the chat bubble thumbnail dimensions and cropped from the top centre.
 */
package co.zenradex.mobile.android.ui.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.SimpleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.widget.RoundedImageView;

import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class ChatViewFooter extends ChatViewHolder {

    protected RelativeLayout mWrapper;
    protected ImageView typingIndicator;
    public RoundedImageView icon;
    /**
     * The last URL bound; loadThumbnail reads it.
     */
    private String mSubjectProfilePhoto;

    public ChatViewFooter(View view) {
        super(view);

        typingIndicator = (ImageView) view.findViewById(R.id.typingIndicator);
        mWrapper = (RelativeLayout) view.findViewById(R.id.typingWrapper);
        icon = (RoundedImageView)view.findViewById(R.id.chat_user_thumbnail);
    }

    public void bindLayerData(@NonNull Context context, @NonNull String subjectProfilePhotoUrl) {
        mSubjectProfilePhoto = subjectProfilePhotoUrl;
        loadThumbnail(context);
    }

    private void loadThumbnail(@NonNull Context context) {
        Timber.v("Loading thumbnail: %s", mSubjectProfilePhoto);
        // A blank URL skips loading and leaves the icon as it is.
        if (!StringUtils.isBlank(mSubjectProfilePhoto)) {
            SimpleTransformation transformation = new SimpleTransformation.Builder(context)
                    .resizeDimen(R.dimen.chat_bubble_thumbnail_width, R.dimen
                            .chat_bubble_thumbnail_height)
                    .crop(BaseTransformation.CropType.TOP_CENTER)
                    .build();

            // Picasso fetches and transforms the image asynchronously and sets it on the icon view
            // when ready.
            Picasso.with(context)
                    .load(mSubjectProfilePhoto)
                    .transform(transformation)
                    .into(icon);
        }
    }
}

/*
 * Shows one potential match as a swipeable card. The card holds a photo loaded through Picasso,
 * with the card itself as the load target, plus name, age and location, work or school, and how
 * the person is connected. setupInnerViewElements clears the cancel flag, looks up every view from
 * the parent, starts or skips the photo load, then fills the text rows in order. The photo loads
 * only at position zero or below. A failed load retries after three seconds through the card view
 * until cancelLoading sets the flag. Each load starts a perf timer, which is stopped only when the
 * image comes from the network. The work row also decides whether the connection block is centred
 * in its parent.
 */
package co.zenradex.mobile.android.ui.cards;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.models.batch.Potential;
import co.zenradex.mobile.android.models.profile.Education;
import co.zenradex.mobile.android.models.profile.Friend;
import co.zenradex.mobile.android.models.profile.PotentialSubject;
import co.zenradex.mobile.android.models.profile.Subject;
import co.zenradex.mobile.android.ui.cards.internal.Card;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.SubjectCardTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;
import co.zenradex.mobile.android.widget.FriendAvatarImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import timber.log.Timber;

public class SubjectCard extends Card implements Target {
    private static final String DEFAULT_TEXT = "";

    private final Potential mPotential;
    private String mPhotoUrl;
    private int mPhotoPlaceholder;
    private ProgressBar mProgressBar;
    private ImageView mAvatarImage;
    /**
     * Set by cancelLoading when the adapter removes the card. While it is true, loaded bitmaps and
     * failure retries are ignored; each bind clears it again.
     */
    private boolean mCancelLoading;
    /**
     * Fade-in time in milliseconds for the loaded photo.
     */
    private static final int ALPHA_ANIM_DURATION = 400;
    /**
     * Milliseconds to wait before retrying a failed photo load.
     */
    private static final int PHOTO_REQUEST_DELAY = 3000;
    /**
     * Timer key for the current photo load, built in attemptToLoadPhotoWebUrl.
     */
    private String mEventId;

    // SubjectCard fields
    private FriendAvatarImageView mConnectedImage;
    private TextView mNameText;
    private TextView mAgeLocationText;
    private TextView mWorkText;
    private View mWorkDivider;
    private TextView mConnectedText;
    private TextView mCardWorkAt;
    private TextView mCardConnectedThrough;
    private RelativeLayout mConnectedRootLayout;

    public Potential getPotential() {
        return mPotential;
    }

    /**
     * Null when either the potential or its subject is missing.
     */
    public String getPotentialFbid() {
        return mPotential == null
                || mPotential.subject == null
                ? null
                : mPotential.subject.getFbid();
    }

    @Nullable
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public SubjectCard(Context ctx, Potential potential) {
        super(ctx, R.layout.card_basic);
        mPotential = potential;
        setSwipeable(true);
        setShadow(false);
    }

    @Override
    public void cancelLoading() {
        mCancelLoading = true;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // A rebound card must accept loads again even if it was cancelled before.
        mCancelLoading = false;
        PotentialSubject subject = mPotential.subject;

        // Get photo url
        mPhotoUrl = subject.getMainPictureUrl(
                ImageUtils.getDimensionPixelSize(getContext(), R.dimen.profile_carousel_item_width),
                ImageUtils.getDimensionPixelSize(getContext(), R.dimen.profile_carousel_item_height));
        mPhotoPlaceholder = subject.getPlaceHolder();

        mProgressBar = (ProgressBar) parent.findViewById(R.id.progress_bar);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        mAvatarImage = (ImageView) parent.findViewById(R.id.image);
        // Only a non-blank string that matches the web URL pattern is fetched. Anything else shows
        // the subject's placeholder and hides the progress bar at once. If the URL is valid but
        // the card is below the top position, nothing loads and the progress bar stays visible.
        if (StringUtils.isNotBlank(mPhotoUrl) && Patterns.WEB_URL.matcher(mPhotoUrl).matches()) {
            Uri photoUrl = Uri.parse(mPhotoUrl);
            attemptToLoadPhotoWebUrl(photoUrl);
        } else if (mAvatarImage != null && mContext != null) {
            Drawable photoPlaceholderDrawable = getPlaceholderDrawable(mPhotoPlaceholder);
            mAvatarImage.setImageDrawable(photoPlaceholderDrawable);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        }

        // Set text fields
        mNameText = (TextView) parent.findViewById(R.id.card_name);
        mAgeLocationText = (TextView) parent.findViewById(R.id.card_age_and_location);
        mWorkText = (TextView) parent.findViewById(R.id.card_work_desc);
        mCardWorkAt = (TextView) parent.findViewById(R.id.card_work_at);
        mConnectedText = (TextView) parent.findViewById(R.id.card_connected_desc);
        mCardConnectedThrough = (TextView) parent.findViewById(R.id.card_connected_through);
        mWorkDivider = parent.findViewById(R.id.work_divider);

        // Other UI elements
        mConnectedImage = (FriendAvatarImageView) parent.findViewById(R.id.connect_image);
        mConnectedRootLayout = (RelativeLayout) parent.findViewById(R.id.connected_root_layout);

        // Add name, location, age, etc.
        setName(subject);
        setAgeAndLocation(subject);
        setEducation(subject);
        setConnections();

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public Drawable getPlaceholderDrawable(@DrawableRes int drawableResourceId) {
        Resources resources = mContext.getResources();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? mContext.getDrawable(drawableResourceId)
                : resources.getDrawable(drawableResourceId);
    }

    private void attemptToLoadPhotoWebUrl(final Uri photoUrl) {
        // Only load the photo while the card is at the top position.
        if (mPosition <= 0) {
            Context context = getContext();
            if (context != null) {
                // Joins the fixed prefix and the potential id; for example, id 42 gives
                // PhotoDownload/PotentialCard42.
                mEventId = String.format("%s%s", "PhotoDownload/PotentialCard", mPotential.id);
                PerfTimers.get().startTimer("PhotoDownload/PotentialCard", mEventId);
                SubjectCardTransformation transformation = new SubjectCardTransformation.Builder(context)
                        .resizeDimen(R.dimen.profile_carousel_item_width, R.dimen.profile_carousel_item_height)
                        .crop(BaseTransformation.CropType.TOP_CENTER)
                        .build();
                Picasso picasso = Picasso.with(context);
                // Drops any earlier request aimed at this card, so only the newest load delivers a
                // bitmap to it.
                picasso.cancelRequest(this);
                picasso.load(photoUrl)
                        .transform(transformation)
                        .into(this);
            }
        }
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        // A removed card, or one with no image view, ignores the bitmap.
        if (!mCancelLoading && mAvatarImage != null) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.INVISIBLE);
            }
            mAvatarImage.setImageBitmap(bitmap);
            mAvatarImage.animate()
                    .alpha(1)
                    .setDuration(ALPHA_ANIM_DURATION)
                    .start();

            // Only network downloads are recorded by the timer; results from memory or disk cancel
            // it instead.
            if (from == Picasso.LoadedFrom.NETWORK) {
                PerfTimers.get().stopTimer(mEventId);
            } else {
                PerfTimers.get().cancelTimer(mEventId);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        if (!mCancelLoading) {
            PerfTimers.get().cancelTimer(mEventId);
            // Retries the same URL after PHOTO_REQUEST_DELAY, posted on the card view. The retry
            // again needs position zero or below, and it keeps repeating on failure until the flag
            // is set.
            final Uri uri = Uri.parse(mPhotoUrl);
            mCardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attemptToLoadPhotoWebUrl(uri);
                }
            }, PHOTO_REQUEST_DELAY);
        }
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Starts the image fully transparent so onBitmapLoaded can fade it in to full opacity.
        mAvatarImage.setAlpha(0f);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void setName(Subject subject) {
        if (mNameText != null) {
            // A missing subject or a blank name hides the name view but keeps its space in the
            // layout.
            if (subject != null && StringUtils.isNotBlank(subject.getAllName())) {
                mNameText.setVisibility(View.VISIBLE);
                mNameText.setText(subject.getAllName());
            } else {
                mNameText.setVisibility(View.INVISIBLE);
                mNameText.setText(DEFAULT_TEXT);
            }
        }
    }

    private void setAgeAndLocation(Subject subject) {
        if (mAgeLocationText != null) {
            StringBuilder ageLocationBuilder = new StringBuilder();
            // Age always comes first and the location follows after a comma. For example, age 29
            // and location Paris give "29, Paris", and a null location gives "29".
            String age = String.valueOf(subject.getAge());
            ageLocationBuilder.append(age);
            String location = subject.getLocation();
            if (location != null) {
                ageLocationBuilder.append(", ");
                ageLocationBuilder.append(location);
            }

            String ageLocationText = ageLocationBuilder.toString();
            if (StringUtils.isBlank(ageLocationText)) {
                mAgeLocationText.setVisibility(View.INVISIBLE);
                mAgeLocationText.setText(DEFAULT_TEXT);
            } else {
                mAgeLocationText.setVisibility(View.VISIBLE);
                mAgeLocationText.setText(ageLocationText);
            }
        }
    }

    private void setEducation(Subject subject) {
        if (mWorkText != null && mCardWorkAt != null) {
            String workName = null;
            String workPrefix = null;
            List<Education> educationList = subject.getEducation();

            // Work comes first. Without it, the last entry in the education list supplies the
            // school name; with three entries, index 2 is used.
            if (subject.getWork() != null) {
                workName = subject.getWork();
                workPrefix = mContext.getResources().getString(R.string.works_at_text);
            } else if (!educationList.isEmpty()) {
                workName = educationList.get(educationList.size() - 1).getSchool().getName();
                workPrefix = mContext.getResources().getString(R.string.attended_text);
            }

            // The connected root layout must have been found whenever both work views exist.
            RelativeLayout.LayoutParams connectRootParams = (RelativeLayout.LayoutParams) mConnectedRootLayout.getLayoutParams();

            if (StringUtils.isBlank(workName)) {
                mCardWorkAt.setVisibility(View.GONE);
                mCardWorkAt.setText(DEFAULT_TEXT);
                mWorkText.setVisibility(View.GONE);
                mWorkText.setText(DEFAULT_TEXT);
                if (mWorkDivider != null) {
                    mWorkDivider.setVisibility(View.GONE);
                }
                //reset connected layout params when no work or edu info
                connectRootParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                mConnectedRootLayout.setLayoutParams(connectRootParams);
            } else {
                mCardWorkAt.setVisibility(View.VISIBLE);
                mCardWorkAt.setText(workPrefix);
                mWorkText.setVisibility(View.VISIBLE);
                mWorkText.setText(workName);
                if (mWorkDivider != null) {
                    mWorkDivider.setVisibility(View.VISIBLE);
                }
                //reset connected layout params when work or edu info exist
                connectRootParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                mConnectedRootLayout.setLayoutParams(connectRootParams);
            }
        }
    }

    private void setConnections() {
        if (mConnectedText != null && mCardConnectedThrough != null) {
            String connectedThroughString = null;
            String connectedString = null;
            Friend connectedFriend = mPotential.getFirstFriend();
            // With a friend, degree 2 reads "friends with" and 3 reads "connected through"; any
            // other degree gets no prefix but still shows the friend's name. A friend with degree
            // -1 falls to the next branch. There, degree -1 or 4 gets the generic social network
            // text, and any other degree leaves both rows hidden.
            if (connectedFriend != null && mPotential.degree != -1) {
                if (mPotential.degree == 2) {
                    connectedThroughString = mContext.getString(R.string.friends_with);
                } else if (mPotential.degree == 3) {
                    connectedThroughString = mContext.getString(R.string.connected_through);
                }
                connectedString = mContext.getString(R.string.template, connectedFriend.getName());
                // Shown here, but loadFriendAvatar hides it again if the friend has no photo URL.
                mConnectedImage.setVisibility(View.VISIBLE);
            }  else if (mPotential.degree == -1 || mPotential.degree == 4) {
                connectedThroughString = mContext.getString(R.string.connected_through);
                connectedString = mContext.getString(R.string.your_social_network);
            }

            if (StringUtils.isBlank(connectedString)) {
                mCardConnectedThrough.setVisibility(View.GONE);
                mCardConnectedThrough.setText(DEFAULT_TEXT);
                mConnectedText.setVisibility(View.GONE);
                mConnectedText.setText(DEFAULT_TEXT);
            } else {
                mCardConnectedThrough.setVisibility(View.VISIBLE);
                mCardConnectedThrough.setText(connectedThroughString);
                mConnectedText.setVisibility(View.VISIBLE);
                mConnectedText.setText(connectedString);
            }

            // Runs in every branch; a null friend hides the avatar.
            loadFriendAvatar(connectedFriend);
        }
    }

    private void loadFriendAvatar(@Nullable Friend connectedFriend) {
        if (mConnectedImage != null) {
            if (connectedFriend == null) {
                mConnectedImage.setVisibility(View.GONE);
            } else {
                String photoUrl = connectedFriend.getPhotoUrl(
                        ImageUtils.getDimensionPixelSize(getContext(), R.dimen.subject_card_connected_image_color_width, true),
                        ImageUtils.getDimensionPixelSize(getContext(), R.dimen.subject_card_connected_image_color_height, true));

                // A blank URL is logged with the friend's fbid and the avatar is hidden instead of
                // being loaded.
                if (StringUtils.isBlank(photoUrl)) {
                    Timber.w("%s: Attempted to load empty url - fbid = %s",
                            Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.ImageProcessing),
                            connectedFriend.fbid);
                    mConnectedImage.setVisibility(View.GONE);
                } else {
                    mConnectedImage.setVisibility(View.VISIBLE);
                    mConnectedImage.loadImage(photoUrl,
                            null,
                            R.dimen.subject_card_connected_image_color_width,
                            R.dimen.subject_card_connected_image_color_height);
                }
            }
        }
    }
}

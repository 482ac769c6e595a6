/*
 * Binds one match to a swipeable list row: it shows the name, the unread dot and a message
 * preview, loads a thumbnail, and opens the chat when the row is tapped. The preview comes in two
 * steps. onBindData shows any cached text at once and starts a DataLoader, which fetches the
 * preview off the main thread. onLoadComplete then writes the result into the shared PreviewCache
 * and refreshes the countdown clock. The photo is requested through Picasso with the holder itself
 * as Target. recycle undoes a bind by detaching the loader and the image request and clearing the
 * photo and its tag.
 */
package co.zenradex.mobile.android.ui.match;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zenradex.mobile.android.App;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.events.hinge.StartChatView;
import co.zenradex.mobile.android.utils.imageprocessing.ImageUtils;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.SimpleTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;
import co.zenradex.mobile.android.utils.shotclock.MatchShotClockStatus;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;
import co.zenradex.mobile.android.utils.shotclock.ShotClockUtils;
import co.zenradex.mobile.android.widget.RoundedImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import timber.log.Timber;
import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;

/**
 * Holder for match rows
 */
public class MatchViewHolder extends BaseSwipeAdapter.BaseSwipeableViewHolder implements Loader.OnLoadCompleteListener<String>, View.OnClickListener, Target {

    /**
     * Every view field stays null when the holder is built for view type 1; recycle,
     * onBitmapLoaded, onPrepareLoad and onLoadComplete check for that before touching views.
     */
    private RoundedImageView mPhoto;
    private LinearLayout mUnreadIndicator;
    private TextView mName;
    private TextView mMessage;
    private View mClockContainer;
    private TextView mClockText;
    /**
     * Held weakly so the row does not keep the adapter's cache alive; onLoadComplete skips caching
     * when the reference has been cleared.
     */
    private WeakReference<MatchAdapter.PreviewCache> mPreviewCacheReference;
    private Match mMatch;
    private Picasso mPicasso;
    /**
     * Timer key built in loadPhoto from the photo url; the bitmap callbacks stop or cancel the
     * timer under this key.
     */
    private String mEventId;
    /**
     * Replaced on every bind, so recycle only reaches the loader from the latest bind.
     */
    private DataLoader mDataLoader;

    public MatchViewHolder(View view, int viewType) {
        super(view);

        // view type 1 marks an invalid row
        if (viewType == 1) {
            Timber.d("Invalid MatchViewHolder");
        } else {
            mPhoto = (RoundedImageView) view.findViewById(R.id.icon);
            mUnreadIndicator = (LinearLayout) view.findViewById(R.id.unread_indicator);
            mName = (TextView) view.findViewById(R.id.first_line);
            mMessage = (TextView) view.findViewById(R.id.second_line);
            mClockContainer = view.findViewById(R.id.clock_text_container);
            mClockText = (TextView) view.findViewById(R.id.clock_text);

            view.setOnClickListener(this);
        }
    }

    public void onBindData(@NonNull final Context context, @NonNull final Match match, @NonNull final MatchAdapter.PreviewCache previewCache) {
        mMatch = match;
        mPreviewCacheReference = new WeakReference<>(previewCache);
        String name = mMatch.getName();

        if (StringUtils.isNotBlank(name)) {
            mName.setText(name);
        } else {
            Timber.w(new IllegalArgumentException("No name for match in MatchViewHolder bind"), "Error binding match data--No name for match.");
        }

        // Show a cached message preview if one exists
        if (previewCache.containsKey(String.valueOf(mMatch.getInternalId()))) {
            mMessage.setText(previewCache.get(String.valueOf(mMatch.getInternalId())));
            setPreviewTextColor(context, true);
            mMessage.setAlpha(1.0f);
        } else if (!ShotClockManager.getInstance().isGameClockEnabled()) {
            String copy = "";
            // Alpha 0 hides the line until onLoadComplete sets it back to 1.
            mMessage.setAlpha(0f);
            mMessage.setText(copy);
            setPreviewTextColor(context, false);
        } else {
            // With the game clock enabled the text is only cleared; alpha and color keep whatever
            // the previous bind left.
            mMessage.setText("");
        }
        mDataLoader = new DataLoader(context, match);
        // The loader id is the match id cast to int; onLoadComplete compares it with the bound
        // match, so a result for match 7 arriving after the holder was rebound to match 9 is
        // dropped.
        mDataLoader.registerListener((int) mMatch.getInternalId(), this);
        // forceLoad runs loadInBackground on a worker thread and delivers the result to
        // onLoadComplete through the listener registered above.
        mDataLoader.forceLoad();

        if (mMatch.getSubject() != null) {
            loadPhoto(context);
        }

        setReadStatus(mMatch.getUnread());
    }

    /**
     * Call before the holder is bound to another match, so that a late preview or bitmap from the
     * old request does not land on the new row.
     */
    public void recycle() {
        if (mDataLoader != null) {
            mDataLoader.unregisterListener(this);
            mDataLoader.cancelLoad();
        }

        if (mPicasso != null) {
            mPicasso.cancelRequest(this);
            mPicasso = null;
        }

        if (mPhoto != null) {
            mPhoto.setImageBitmap(null);
            // Clearing the tag matters because loadPhoto skips a url equal to the tag; without it,
            // rebinding the same match would leave the cleared image blank.
            mPhoto.setTag(null);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if ((mPhoto != null) && (bitmap != null)) {
            mPhoto.setImageBitmap(bitmap);
            // Only network loads record a download time; cache hits cancel the timer so they do
            // not skew it.
            if (from == Picasso.LoadedFrom.NETWORK) {
                PerfTimers.get().stopTimer(mEventId);
            } else {
                PerfTimers.get().cancelTimer(mEventId);
            }
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        PerfTimers.get().cancelTimer(mEventId);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Shows Picasso's placeholder, if any, while the request runs.
        if ((drawable != null) && (mPhoto != null)) {
            mPhoto.setImageDrawable(drawable);
        }
    }

    @Override
    public void onClick(View v) {
        Timber.v("Clicked Match, StartChatView fired");
        // Posts the match bound at click time; the chat view itself is opened by whatever
        // subscribes to this event.
        EventBus.getDefault().post(new StartChatView(mMatch));
    }

    private void setReadStatus(boolean unread) {
        // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift
        // between read and unread.
        mUnreadIndicator.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onLoadComplete(Loader<String> loader, String preview) {
        if ((mMatch != null) && (mMatch.getInternalId() == loader.getId()) && (mMessage != null)) {
            CharSequence currentMessage = mMessage.getText();

            // TODO is this faster than changing it regardless?  less changing means it won't redraw
            if (StringUtils.isNotBlank(preview)) {
                // A non-blank preview is cached even when the text on screen already matches it.
                MatchAdapter.PreviewCache previewCache = mPreviewCacheReference.get();

                if (previewCache != null) {
                    previewCache.put(String.valueOf(mMatch.getInternalId()), preview);
                }

                if (StringUtils.isBlank(currentMessage) || !StringUtils.equals(currentMessage, preview)) {
                    mMessage.setText(preview);
                    setPreviewTextColor(loader.getContext(), true);
                }
            } else if (!ShotClockManager.getInstance().isGameClockEnabled()) {

                String copy;
                // A match with no chats yet gets the explanation string; a match with chats gets
                // the fixed greeting.
                if (!mMatch.getHasChats()) {
                    copy = loader.getContext().getResources().getString(R.string.fragment_chat_shot_clock_explanation);
                } else {
                    copy = "You're a Match! Now say hi.";
                }

                if (StringUtils.isBlank(currentMessage) || !StringUtils.equals(currentMessage, copy)) {
                    mMessage.setText(copy);
                    setPreviewTextColor(loader.getContext(), false);
                }
            } else {
                mMessage.setText("");
            }

            // Restores the alpha that onBindData may have set to 0.
            if (mMessage.getAlpha() != 1.0f) {
                mMessage.setAlpha(1.0f);
            }

            MatchShotClockStatus matchShotClockStatus = ShotClockManager.getInstance().getShotClockStatus(mMatch);

            // The clock is refreshed only here, when a preview load completes, not on a timer.
            long gameClockTimestamp = matchShotClockStatus.getNewGameClockTimestamp();
            updateShotClockView(matchShotClockStatus.isSubjectToGameClock(), gameClockTimestamp);
        }
    }

    private void updateShotClockView(boolean isMatchShotClockActive, long gameClockTimestamp) {
        if (!isMatchShotClockActive) {
            if (mClockContainer.getVisibility() != View.GONE) {
                mClockContainer.setVisibility(View.GONE);
            }
        } else {
            long currentUTCTime = ShotClockUtils.getCurrentUTCTime();
            // Remaining time is start plus duration minus now, in the same units: a timestamp of
            // 1,000, a duration of 86,400,000 and a now of 3,600,000 give 82,801,000.
            long timeLeft = gameClockTimestamp + ShotClockManager.getInstance().getGameClockDuration() - currentUTCTime;
            // The application context is used for resources here, because this method is given no
            // context of its own.
            Context context = App.get().getApplicationContext();
            mClockText.setText(ShotClockUtils.getClockString(context, timeLeft, ShotClockUtils.TimeFormat.SINGLE_UNIT_ROUNDED_DOWN));
            mClockContainer.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.clock_timer_black_bg));
            if (mClockContainer.getVisibility() != View.VISIBLE) {
                mClockContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setPreviewTextColor(@NonNull Context context, boolean isRealContent) {
        // Real previews use the sub-text color and placeholder copy uses the accent color, so the
        // two are easy to tell apart.
        int color = isRealContent ? context.getResources().getColor(R.color.chat_sub_text) : context.getResources().getColor(R.color.blue_hinge);
        mMessage.setTextColor(color);
    }

    private void loadPhoto(@NonNull final Context context) {
        // The pixel sizes let the match give a picture url sized for the row icon.
        int colWidth = ImageUtils.getDimensionPixelSize(context, R.dimen.match_row_icon_width, true);
        int colHeight = ImageUtils.getDimensionPixelSize(context, R.dimen.match_row_icon_height, true);
        String url = mMatch.getMainPictureUrl(colWidth, colHeight);

        //FIXME - is this conditional even necessary
        if (!StringUtils.isBlank(url)
                && Patterns.WEB_URL.matcher(url).matches()
                && ((mPhoto.getTag() == null) || !mPhoto.getTag().equals(url))) {
            // Reached only for a non-blank web url that differs from the photo's tag, so binding
            // the same match again does not restart the download.
            mEventId = String.format("%s%s", "PhotoDownload/MatchThumbnail", url);

            PerfTimers.get().startTimer("PhotoDownload/MatchThumbnail", mEventId);

            SimpleTransformation transformation =
                    new SimpleTransformation.Builder(context)
                            .resizeDimen(R.dimen.match_row_icon_width, R.dimen.match_row_icon_height)
                            .crop(BaseTransformation.CropType.TOP_CENTER)
                            .build();

            mPicasso = Picasso.with(context);
            // The holder is the Target, so the bitmap arrives in onBitmapLoaded rather than
            // straight in the view, and cancelRequest(this) in recycle can stop it.
            mPicasso.load(url).transform(transformation).into(this);
            // The tag is set as soon as the request starts, so a repeat bind sees the url before
            // the bitmap arrives.
            mPhoto.setTag(url);
        }
    }

    public static class DataLoader extends AsyncTaskLoader<String> {
        private final Match mMatch;

        public DataLoader(@NonNull Context context, @NonNull Match match) {
            super(context);
            this.mMatch = match;
        }

        @Override
        public String loadInBackground() {
            // Runs on the loader's worker thread; a null or blank result makes onLoadComplete show
            // placeholder copy instead.
            return mMatch.getMessagePreview();
        }

        @Override
        public boolean cancelLoad() {
            // From API 16 the cancel goes straight to onCancelLoad; on older versions the
            // superclass handles it.
            return (Build.VERSION.SDK_INT >= 16) ? onCancelLoad() : super.cancelLoad();
        }

    }

}

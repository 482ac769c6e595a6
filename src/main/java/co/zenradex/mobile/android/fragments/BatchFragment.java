/*
 * Shows a stack of potential-match cards and lets the user like or pass on each one by swiping,
 * tapping the like and pass buttons, or returning a rating from ProfileActivity. App data arrives
 * as a RetrievedAppData EventBus event, either live or replayed from the sticky copy in onResume.
 * initPotentials stores the list and pool status, and refreshPotentials rebuilds mCards: one
 * SubjectCard per potential, then a trailing SplashCard. It then loads them into the adapter and
 * sets up the page dots. Only the front card is swipeable and clickable. Ratings reach
 * ratePotential from the card swipe listeners or from the non-animated dismissal path; it
 * activates the next card, advances the dots and posts the rating. Bus registration lasts from
 * onResume to onPause.
 */
package co.zenradex.mobile.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.Event;
import co.zenradex.mobile.android.data.model.queryhandler.EventQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.hinge.CancelDialog;
import co.zenradex.mobile.android.events.hinge.FailedAfterPartyCheckIn;
import co.zenradex.mobile.android.events.hinge.RetrievedAfterPartyCheckIn;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.models.AppData;
import co.zenradex.mobile.android.models.batch.Potential;
import co.zenradex.mobile.android.models.batch.Potentials;
import co.zenradex.mobile.android.ui.cards.HingeCardArrayAdapter;
import co.zenradex.mobile.android.ui.cards.SplashCard;
import co.zenradex.mobile.android.ui.cards.SubjectCard;
import co.zenradex.mobile.android.ui.cards.internal.Card;
import co.zenradex.mobile.android.ui.cards.view.CardListView;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.ui.profile.ProfileActivity;
import co.zenradex.mobile.android.ui.viewpagerindicator.CirclePageIndicator;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.Sequence;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;

import com.appsee.Appsee;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BatchFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = BatchFragment.class.getSimpleName();
    /**
     * Taken from Sequence when the class loads; onActivityResult ignores any result whose request
     * code differs from this one.
     */
    private static final int REQUEST_CODE_PROFILE = Sequence.get().nextInt();

    /**
     * Rating values passed to postPotentialRating: a like sends 4 and a pass sends 2.
     */
    private static int RATE_LIKE = 4;
    private static int RATE_PASS = 2;

    /**
     * Set when clickCard launches ProfileActivity and cleared on any activity result, so repeated
     * taps open only one profile until it returns.
     */
    boolean mIsProfileActivityStarted;
    /**
     * Set while cards are built if any potential has subject_saved_user; showSavedNotif clears it
     * once the notification is posted.
     */
    boolean mHasSaved = false;
    boolean nudgeProfile = false;
    /**
     * True from the start of a dismissal until activateNextCard runs; onClick ignores button
     * presses while it is set.
     */
    boolean mIsDissmingRunning = false;
    /**
     * Set by a successful profile result and reset on the next onResume.
     */
    boolean mResultFromPotential = false;
    /**
     * Rating flag read from the profile result: true means like, false means pass.
     */
    boolean mRatingFromProfile = false;

    private HingeCardArrayAdapter mCardArrayAdapter;
    private CardListView mCardListView;
    private Activity mActivity;
    private ImageView mBackground;
    /**
     * Cards built by refreshPotentials in subject-list order, with the SplashCard last;
     * getSubjectCard and findActiveCard search this list.
     */
    private List<Card> mCards;
    /**
     * Latest potentials from app data; null until the first response arrives, and
     * refreshPotentials builds nothing while it stays null.
     */
    private List<Potential> mSubjectList;
    private CirclePageIndicator mTitleIndicator;
    private ProgressBar mProgressBar;
    private Potentials.PotentialPoolStatus mStatus;
    private ImageButton mLikeButton, mPassButton;
    private LinearLayout mButtonContainer;
    /**
     * Main-thread handler; onDestroy removes all of its pending callbacks and messages.
     */
    private Handler mHandler = new Handler();
    private List<Event> mEventList;

    public static BatchFragment newInstance() {
        return new BatchFragment();
    }

    @Override
    public int getTitleResourceId() {
        return R.string.fragment_batch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_batch, container, false);

        // Make background with image
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        // The background is decoded from resources each time the view is created; onDestroy drops
        // the reference.
        mBackground = (ImageView) view.findViewById(R.id.background);
        mBackground.setImageBitmap(originalBitmap);

        // Initiate progress bar simulation
        mProgressBar = (ProgressBar) view.findViewById(R.id.marker_progress);

        // Initiate like and pass buttons
        mLikeButton = (ImageButton) view.findViewById(R.id.button_like);
        mLikeButton.setOnClickListener(this);

        mPassButton = (ImageButton) view.findViewById(R.id.button_pass);
        mPassButton.setOnClickListener(this);

        // Kept invisible until refreshPotentials finds a non-empty subject list.
        mButtonContainer = (LinearLayout) view.findViewById(R.id.button_container);

        // Don't show buttons until we have our first card
        mButtonContainer.setVisibility(View.INVISIBLE);

        // Init cards and view
        mCardArrayAdapter = new HingeCardArrayAdapter(mActivity,
                new ArrayList<>(),
                mLikeButton,
                mPassButton);
        // mActivity was set in onAttach, which runs before onCreateView, so the adapter gets a
        // context. It starts empty and refreshPotentials fills it.
        mCardListView = (CardListView) view.findViewById(R.id.carddemo_list_gplaycard);
        mCardListView.setAdapter(mCardArrayAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Timber.v("onActivityCreated");

        // The spinner stays visible until a RetrievedAppData response with potentials hides it.
        if(isAdded()) {
            mProgressBar.setVisibility(View.VISIBLE);
            calculateEvents();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        Timber.v("onDestroy");

        // Releases the background bitmap so the view no longer holds it after destruction.
        mBackground.setImageBitmap(null);

        // Delete message handler
        mHandler.removeCallbacksAndMessages(null);

        if(!isAdded() || getActivity() == null) {
            return;
        }
    }

    public void calculateEvents() {
        // The query takes seconds rather than milliseconds, e.g. 5,999 ms becomes 5 by integer
        // division.
        mEventList = EventQueryHandler.getValidEvents(System.currentTimeMillis()/1000);
    }

    /**
     * A dismissed dialog, including a cancelled block from ConfirmBlockFragment, rebuilds the deck
     * from the current subject list.
     */
    public void onEventMainThread(CancelDialog event) {

        refreshPotentials();
    }

    /**
     * Check-in success and failure both just rebuild the deck from the stored list.
     */
    public void onEventMainThread(RetrievedAfterPartyCheckIn event) {

        refreshPotentials();
    }

    public void onEventMainThread(FailedAfterPartyCheckIn event) {

        refreshPotentials();
    }

    public void onEventMainThread(RetrievedAppData event) {

        // Responses that arrive while detached or that report failure are dropped without touching
        // the deck.
        if (!isAdded() || !event.getSuccess()) {
            return;
        }

        AppData appData = event.getApiResponse();

        if (appData == null) {
            Timber.v("AppData is null");
            return;
        }

        String tag = event.getTag();

        // The tag names the request's origin. Responses started from preferences are only logged,
        // and every other tag rebuilds the deck.
        switch(tag) {
            case "PreferencesActivity":
                Timber.v("Received AppData response started from Preferences");
                break;

            default:
                Timber.v("Received AppData response started from %s", tag);

                // If the potentials field is missing, the break leaves the spinner visible and the
                // old deck in place.
                List<Potential> potentials = appData.getPotentials();

                // Get potential list
                if (potentials == null) {
                    Timber.w("AppData was missing the potentials field");
                    break;
                }

                // Set up cards
                initPotentials(potentials, appData.getPotentialsStatus());

                // Hide progress bar
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        mActivity = activity;
        // Events are recalculated on attach as well as in onActivityCreated.
        calculateEvents();
    }

    public void dismissCard(@NonNull SubjectCard subjectCard, boolean liked) {

        // Default behavior is to run the animation
        dismissCard(subjectCard, liked, true);
    }

    /**
     * Both paths mark a dismissal as running. Only the non-animated path calls ratePotential
     * directly; the animated one hands the card to the adapter's swipe listener.
     */
    public void dismissCard(@NonNull SubjectCard subjectCard, boolean liked, boolean animate) {

        if(!isAdded()) {
            return;
        }

        // Cleared again in activateNextCard, which ratePotential calls.
        mIsDissmingRunning = true;

        if (animate) {
            Timber.v("Dismissing Potential Card with animation: liked=%s", liked);

            // Trigger manual dismissal animation
            mCardArrayAdapter.getSwipeListener().manualDismiss(subjectCard, liked);
        }
        else {
            Timber.v("Dismissing Potential Card without animation: liked=%s", liked);

            // Rate the potential and remove the card immediately
            ratePotential(subjectCard, liked ? RATE_LIKE : RATE_PASS);
            // The rating runs before removal so activateNextCard can still find the card's
            // position in the adapter. The card is removed from both mCards and the adapter so the
            // two lists stay aligned.
            mCards.remove(subjectCard);
            mCardArrayAdapter.remove(subjectCard);
            mCardArrayAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unlocks the card after the dismissed one. Example: 3 subject cards plus the splash give a
     * count of 4. Dismissing index 0 gives isLast = (4 == 2), false, so card 1 becomes swipeable.
     * Dismissing index 2 gives 4 == 4, so the splash card is not activated, the buttons fade out
     * and the batch metric is logged.
     */
    public void activateNextCard(Card dismissedCard) {

        // Get position of current card
        int currentIndex = mCardArrayAdapter.getPosition(dismissedCard);

        // If this is the last card in our batch
        boolean isLast = mCardArrayAdapter.getCount() == (mCardArrayAdapter.getPosition(dismissedCard) + 2);

        if (currentIndex != mCardArrayAdapter.getCount()) {

            Card nextCard = mCardArrayAdapter.getItem(currentIndex + 1);

            if (!isLast && nextCard != null) {

                // Activate next card
                nextCard.setSwipeable(true);
                nextCard.setClickable(true);
            }

            // The buttons are hidden once the splash card, which cannot be rated, is next.
            if (isLast || nextCard instanceof SplashCard) {
                setButtonContainerVisibility(View.INVISIBLE);
            }
        }

        mIsDissmingRunning = false;

        // The metric is only logged while attached, since it needs the activity.
        if (isLast && isAdded()) {
            logFirstBatchMetric();
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        // Guarded so a repeated resume does not register the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        DrawerActivity activity;
        // If the host is not a DrawerActivity, the failed cast returns early, skipping the Appsee
        // screen and the sticky replay.
        try {
            activity = (DrawerActivity) getActivity();
        } catch (Exception e) {
            Timber.w(e, "BatchFragment should always be created from DrawerActivity");
            return;
        }

        // Indicate this screen in Appsee
        if (activity.getSelectedTab() == DrawerActivity.Screen.Batch) {
            Appsee.startScreen("Drawer");
        }

        if (mResultFromPotential) {
            Timber.v("Resuming from Potential ProfileActivity");
            mResultFromPotential = false;
        }


        // If app data event is still sticky, no need for a refresh
        RetrievedAppData stickyRetrievedAppData = EventBus.getDefault().getStickyEvent(RetrievedAppData.class);
        if(stickyRetrievedAppData != null) {
            Timber.v("No need to refresh AppData when its still sticky");
            onEventMainThread(stickyRetrievedAppData);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Unregistering on pause means events posted while paused are missed; onResume's sticky
        // replay covers app data.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Nullable
    private SubjectCard getSubjectCard(@NonNull String subjectFbid) {

        if (mCards == null || mCards.isEmpty()) {
            return null;
        }

        for (Card card : mCards) {
            if (card instanceof SubjectCard) {
                if (subjectFbid.equals(((SubjectCard) card).getPotentialFbid())) {
                    return (SubjectCard) card;
                }
            }
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cleared for every result, including cancelled ones, so a profile can be opened again.
        mIsProfileActivityStarted = false;

        if (resultCode != Activity.RESULT_OK) {
            Timber.v("ActivityResult resultCode (%s) != OK", resultCode);
            return;
        }

        if (requestCode != REQUEST_CODE_PROFILE) {
            Timber.v("ActivityResult requestCode (%s) != REQUEST_CODE_PROFILE", requestCode);
            return;
        }

        Timber.v("Setting mResultFromPotential to true");

        mResultFromPotential = true;

        // After RESULT_OK with the profile request code, data is expected to carry the fbid and
        // the rate and dismiss flags.
        String subjectFbid = data.getStringExtra(ProfileActivity.ARG_FBID);
        mRatingFromProfile = data.getBooleanExtra(ProfileActivity.PROFILE_ARG_RATE, false);

        boolean dismissedFromProfile = data.getBooleanExtra(ProfileActivity.PROFILE_ARG_DISMISS, false);

        // A profile dismissed without rating leaves its card in the deck. Otherwise the card is
        // rated without animation: false becomes a pass (2), true a like (4).
        if (dismissedFromProfile) {
            Timber.v("Profile was dismissed, don't remove potential from batch");
        } else if (mCardArrayAdapter != null && mSubjectList != null) {
            final SubjectCard subjectCard = getSubjectCard(subjectFbid);

            if (subjectCard == null) {
                Timber.w("subjectCard is null");
                return;
            }

            // Rate the subject from ProfileActivity
            dismissCard(subjectCard, mRatingFromProfile, false);
        } else {
            Timber.v("Subject list was null, can't dismiss any cards.");
        }
    }

    /**
     * Packs the potential's identity and display fields into extras for ProfileActivity. The
     * launch is skipped while a previous one is still awaiting its result.
     */
    void clickCard(Card card, Potential potential){

        Bundle b = new Bundle();
        b.putString(ProfileActivity.ARG_FBID, potential.subject.getFbid());
        b.putString(ProfileActivity.ARG_TYPE, ProfileActivity.ARG_TYPE_POTENTIAL);
        b.putString(ProfileActivity.ARG_ID, potential.id);
        b.putString(ProfileActivity.ARG_ORIGIN, ProfileActivity.ARG_TYPE_POTENTIAL);
        b.putString(ProfileActivity.ARG_FIRST_NAME, potential.subject.getFirst_name());
        b.putString(ProfileActivity.ARG_LAST_NAME, potential.subject.getLast_name());
        b.putString(ProfileActivity.ARG_WORK, potential.subject.getWork());
        b.putString(ProfileActivity.ARG_EDUCATION, potential.subject.getEducationString());
        b.putString(ProfileActivity.ARG_FIRST_PICTURE, potential.subject.getMainPictureUrl());

        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtras(b);

        // The same timer is also stopped when the deck is first built; this stops it on every card
        // tap.
        PerfTimers.get().stopTimer("AppTimer/AppLaunchPotentialsReady");

        if(!mIsProfileActivityStarted) {
            mIsProfileActivityStarted = true;
            startActivityForResult(intent, REQUEST_CODE_PROFILE);
        }
    }

    private void logFirstBatchMetric() {
        Metrics.logBatchCompleted(getActivity());
    }

    void fixDots() {
        mTitleIndicator.backPage();
    }

    /**
     * size is the subject count. With 5 potentials, 4 is stored as the potential count and the
     * indicator gets 4 and 4, because refreshPotentials passes mSubjectList.size() as size. This
     * is the only place mTitleIndicator is assigned, and ratePotential calls it.
     */
    void setUpDots(final int size) {

        PlayerInfoQueryHandler.updatePotentialCount(size-1);

        int listSize = mSubjectList.size();
        View view = getView();

        if (view != null) {
            mTitleIndicator = (CirclePageIndicator) view.findViewById(R.id.titles);
            mTitleIndicator.setOrientation(LinearLayout.VERTICAL);
            mTitleIndicator.setSnap(true);
            mTitleIndicator.setAdapter(mCardArrayAdapter, listSize - 1, size - 1);
        } else {
            Timber.w("Could not obtain view of BatchFragment");
        }
    }

    /**
     * id is the potential's index in the subject list and becomes the card id; only index 0 starts
     * active.
     */
    void setUpPotentialCard(final Potential profile, int id) {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        SubjectCard card = new SubjectCard(activity, profile);
        card.setId(String.valueOf(id));

        // Any saved-by potential in the batch sets the flag, which then stays set until
        // showSavedNotif posts.
        if (profile.subject_saved_user && !mHasSaved) {
            mHasSaved = true;
        }

        // Swiping away rates a pass, and accepting rates a like.
        card.setOnSwipeListener(new Card.OnSwipeListener() {
            @Override
            public void onSwipe(Card card) {
                ratePotential((SubjectCard)card, RATE_PASS);
            }

            @Override
            public void onAccept(Card card) {
                ratePotential((SubjectCard)card, RATE_LIKE);
            }
        });

        card.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                clickCard(card, profile);
            }
        });

        // Make first one swipeable and clickable
        card.setSwipeable(id == 0);
        card.setClickable(id == 0);

        // Cards are appended in list order, so mCards indices match the subject list.
        mCards.add(card);

    }

    private void initPotentials(@Nullable List<Potential> subjectList, @NonNull Potentials.PotentialPoolStatus status) {
        // Kept so later dialog or check-in events can rebuild the deck from the same data.
        mSubjectList = subjectList;
        mStatus = status;
        refreshPotentials();
    }

    /**
     * Rebuilds the whole deck from mSubjectList. An empty list still produces a deck holding only
     * the splash card, with the buttons hidden; a null list only hides the buttons.
     */
    private void refreshPotentials() {

        // Hide buttons if we don't have any potentials
        final int buttonContainerVisibility;
        if ((mSubjectList == null) || mSubjectList.isEmpty()) {
            buttonContainerVisibility = View.INVISIBLE;
        } else {
            buttonContainerVisibility = View.VISIBLE;
        }

        setButtonContainerVisibility(buttonContainerVisibility);

        if (mSubjectList == null) {
            Timber.v("Subject list is null, cannot refresh potentials");
            return;
        }

        // Cards need an activity context, so nothing is rebuilt while detached.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // A new list on each refresh drops the previous cards.
        mCards = new ArrayList<>();

        int id = 0;
        for (Potential subject : mSubjectList) {
            setUpPotentialCard(subject, id);
            id++;
        }

        // Runs after the subject cards are built, so the saved flag reflects this batch.
        showSavedNotif();

        // The splash card gets the pool status and subject count, and it is never swipeable or
        // clickable.
        SplashCard lastCard = new SplashCard(activity,
                R.layout.card_splash,
                mStatus,
                mSubjectList.size());
        lastCard.setSwipeable(false);
        lastCard.setClickable(false);
        mCards.add(lastCard);

        // Merge
        mCardArrayAdapter.setNotifyOnChange(false);
        // With per-change notifications turned off, clear and addAll do not each refresh the list;
        // the single notifyDataSetChanged after them does.
        mCardArrayAdapter.clear();
        mCardArrayAdapter.addAll(mCards);
        mCardArrayAdapter.notifyDataSetChanged();

        // Set Dots
        setUpDots(mSubjectList.size());
        PerfTimers.get().stopTimer("AppTimer/AppLaunchPotentialsReady");
        PerfTimers.get().stopTimer("Registration/LoadingCarousel");
    }

    /**
     * True for three or more potentials: 3 passes and 2 fails.
     */
    private boolean isValidLength() {
        return (mSubjectList.size() > 2);
    }

    private void showSavedNotif() {
        CroutonEvent croutonEvent = new CroutonEvent.Builder(getResources().getString((R.string.batch_saved)), CroutonEvent.ContentType.SomeoneSavedYou).build();

        // The window is 7,200,000 ms (2 × 60 × 60 × 1000). All three must hold: a saved-by
        // potential, the last notification older than that window, and a valid batch length.
        long now = System.currentTimeMillis();
        Environment env = Environment.getInstance();
        long lastTime = env.getLastSSYTimestamp();

        // Show at most once every two hours
        if (mHasSaved && lastTime < (now-7200000L) && isValidLength()) {
            // The timestamp is stored before posting, and the flag is cleared so the next refresh
            // does not post again.
            env.setSSYTimestamp(now);
            EventBus.getDefault().post(croutonEvent);
            mHasSaved = false;
        }
    }

    /**
     * activateNextCard runs first, while the card is still in the adapter. advancePage needs
     * setUpDots to have run. Then the rating is posted and Picasso's cache is cleared for the
     * card.
     */
    private void ratePotential(SubjectCard card, int rating) {
        Timber.v("ratePotential");

        Potential potential = card.getPotential();
        activateNextCard(card);
        Timber.v("Advancing page indicator");
        mTitleIndicator.advancePage();

        Timber.v("postPotentialRating");
        HingeAPI.getInstance().postPotentialRating(potential, rating);
        PicassoTools.clear(Picasso.with(getActivity()), card);
    }

    private void setButtonContainerVisibility(final int visibility) {

        // No-op when there is no container or it is already at the target visibility, so repeated
        // calls do not restart the fade.
        if (mButtonContainer == null || mButtonContainer.getVisibility() == visibility) {
            return;
        }

        final float toAlpha;
        // Fades to full opacity for VISIBLE, and to zero for INVISIBLE or GONE.
        if (visibility == View.VISIBLE) {
            toAlpha = 1;
        } else {
            toAlpha = 0;
        }

        mButtonContainer.animate()
                .alpha(toAlpha)
                .setDuration(200L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Only a GONE container is made visible at the start; the requested
                        // visibility is applied when the fade ends.
                        if (mButtonContainer.getVisibility() == View.GONE) {
                            mButtonContainer.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mButtonContainer.setVisibility(visibility);
                    }
                });
    }

    @Override
    public void onClick(View clickedView) {
        final int viewId = clickedView.getId();

        // Ensure that it is a card
        final Card card = findActiveCard();
        // Buttons act only on the active card, and only when it is a swipeable SubjectCard and no
        // dismissal is running. The splash card and an empty deck are ignored.
        final SubjectCard subjectCard;
        if (card instanceof SubjectCard) {
            subjectCard = (SubjectCard) card;
        } else {
            subjectCard = null;
        }

        // Ensure that it is interactive
        if ((subjectCard == null) || (!subjectCard.isSwipeable()) || mIsDissmingRunning) {
            return;
        }

        // Clicks from any other view id fall through without effect.
        switch (viewId) {
            case R.id.button_pass:
                dismissCard(subjectCard, false);
                break;
            case R.id.button_like:
                dismissCard(subjectCard, true);
                break;
        }
    }

    /**
     * Returns the first card that is both clickable and swipeable, which refreshPotentials sets
     * for index 0 and activateNextCard moves forward. Returns null when there is none.
     */
    private Card findActiveCard() {
        if ((mCards == null)|| mCards.isEmpty()) {
            return null;
        }

        for (final Card card : mCards) {
            if (card.isClickable() && card.isSwipeable()) {
                return card;
            }
        }

        return null;
    }
}

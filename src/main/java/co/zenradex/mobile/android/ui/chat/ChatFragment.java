/*
 * Runs the chat screen for one match. parseArguments fills the ids and names from the fragment
 * bundle, and onCreateView binds the views and loads the match. onResume registers on the
 * EventBus, builds a ChatLayerAdapter over a message query for the conversation between playerFbid
 * and subjectFbid, and attaches it to the RecyclerView; onPause undoes the EventBus, observer,
 * text watcher and keyboard registrations that onResume makes. Bus events for conversations,
 * profiles, typing and history sync rebuild the adapter or update the header photo, the typing
 * footer and the empty-conversation views. While mEmptyConversation holds, an intro text, subject
 * photo and shot or game clock are shown, then hidden or animated away once messages arrive.
 */
package co.zenradex.mobile.android.ui.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.zenradex.mobile.android.Environment;
import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.errors.LayoutManagerException;
import co.zenradex.mobile.android.errors.layer.MissingDisplayedMessageException;
import co.zenradex.mobile.android.events.OpenSubjectProfile;
import co.zenradex.mobile.android.events.hinge.RetrievedMatchIntro;
import co.zenradex.mobile.android.events.hinge.RetrievedSubjectProfile;
import co.zenradex.mobile.android.events.hinge.UserBlocked;
import co.zenradex.mobile.android.events.layer.ConversationReceived;
import co.zenradex.mobile.android.events.layer.ConversationUpdated;
import co.zenradex.mobile.android.events.layer.LayerAuthenticated;
import co.zenradex.mobile.android.events.layer.MarkConversationRead;
import co.zenradex.mobile.android.events.layer.MessageSendClickedEvent;
import co.zenradex.mobile.android.events.layer.TypingEvent;
import co.zenradex.mobile.android.events.layer.UnreadMessageReceived;
import co.zenradex.mobile.android.models.profile.Cover;
import co.zenradex.mobile.android.models.profile.Result;
import co.zenradex.mobile.android.models.profile.Subject;
import co.zenradex.mobile.android.models.profile.SubjectProfile;
import co.zenradex.mobile.android.models.sync.IntroResponse;
import co.zenradex.mobile.android.ui.KeyboardDetectorRelativeLayout;
import co.zenradex.mobile.android.ui.ObservableRecyclerView;
import co.zenradex.mobile.android.utils.FacebookPhotos;
import co.zenradex.mobile.android.utils.Metrics;
import co.zenradex.mobile.android.utils.Notifier;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.ChatHeaderTransformation;
import co.zenradex.mobile.android.utils.imageprocessing.transformation.base.BaseTransformation;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.layer.LayerClientManager;
import co.zenradex.mobile.android.utils.layer.Messages;
import co.zenradex.mobile.android.utils.metrics.PerfTimers;
import co.zenradex.mobile.android.utils.shotclock.MatchShotClockStatus;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;
import co.zenradex.mobile.android.utils.shotclock.ShotClockUtils;
import co.zenradex.mobile.android.widget.TintedProgressBar;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerTypingIndicatorListener;
import com.calroto.sdk.messaging.Conversation;
import com.calroto.sdk.messaging.Message;
import com.calroto.sdk.query.Query;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Chat screen for a single match, showing the Layer conversation, the empty conversation
 * introduction and the shot clock.
 */
public class ChatFragment extends Fragment {

    /**
     * Passed as the request tag to the cached profile and intro requests on HingeAPI, so replies
     * can be matched to this screen.
     */
    public static final String TAG = ChatFragment.class.getSimpleName();

    private static final int DEFAULT_PROGRESS = 100;
    /**
     * Milliseconds to wait in onResume before restarting the paused shot clock timer through
     * ShotClockTimerRunnable.
     */
    private static final int TIMER_START_DELAY = 100;

    /**
     * Set on every onResume and cleared once initializeLayerAdapter builds an adapter, so each
     * resume builds a fresh adapter even when one already exists.
     */
    boolean mResuming = true;
    /**
     * True from onPause until the next onResume; onResume restarts the timer and shows the empty
     * layout again only on this return path, and onKeyboardHidden ignores hides while it is set.
     */
    boolean mIsPaused = false;
    /**
     * Set when the keyboard is shown; onKeyboardHidden clears it only for an empty conversation
     * after the keyboard has been shown once and while not paused.
     */
    boolean mIsKeyboardOpened = false;

    /**
     * Null when matchId has no match or the match is blocked, as getMatchIfNotBlocked decides;
     * most methods check for null before touching it.
     */
    @Nullable
    Match mMatch;
    /**
     * Filled from bundle keys in parseArguments; a missing key leaves the field null.
     */
    String matchId;
    String playerFbid;
    String playerProfilePhoto;
    String subjectName;
    String subjectFbid;
    String subjectProfilePhoto;
    String subjectCoverPhoto;
    /**
     * Drawable resource id for the header placeholder; parseProfileForPhotos falls back to
     * placeholder_image_m when the profile gives 0.
     */
    int subjectPlaceholderPhoto;
    /**
     * Rewritten by getConversation, and stored on the match, whenever the fetched conversation id
     * differs from it.
     */
    String layerConversationId;
    /**
     * True only when the from_notification int argument equals 1.
     */
    boolean fromNotification;

    /**
     * Perf timer key built by refreshProfilePhoto from the photo URL; mSubjectPhotoTarget stops or
     * cancels the same key.
     */
    String mPhotoEventId;

    /**
     * Written from a background EventBus thread through checkLayerAdapter and read on the main
     * thread; volatile makes each write visible across those threads. Starts as the negation of
     * the has_chats argument.
     */
    volatile boolean mEmptyConversation;
    /**
     * Created with the fragment, so it posts to the thread that built it; onDestroy drops every
     * pending runnable posted here.
     */
    private Handler mHandler = new Handler();
    /**
     * Lets onKeyboardHidden ignore the first hidden report that arrives before any keyboard was
     * shown.
     */
    private boolean mKeyboardShownOnce = false;

    /**
     * Guards scroll against overlapping requests; the scroll listener sets it while the
     * RecyclerView is not idle.
     */
    boolean mScrolling;
    boolean mShowReadReceipts;
    private ChatLayerAdapter mChatAdapter;
    /**
     * At most one observer is tracked; null means none is registered on the current adapter.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver;
    private LinearLayoutManager mChatLayoutManager;
    private ObservableRecyclerView mObservableRecyclerView;
    private FrameLayout mProgressLayout;
    private KeyboardDetectorRelativeLayout mChatContainerLayout;
    private EditText mInputChatText;
    private ImageButton mSendButton;
    /**
     * Cached conversation; getConversation looks it up again when this is null or deleted.
     */
    private Conversation mConversation;
    private LayerTypingIndicatorListener.TypingIndicator mTypingIndicator;
    /**
     * Set by the RetrievedSubjectProfile handler; each new ChatLayerAdapter receives the value
     * current when it is built.
     */
    @Nullable SubjectProfile mSubjectProfile;
    @Nullable IntroResponse mIntroResponse;

    RelativeLayout mEmptyConversationLayout;
    TextView mMatchIntroductionTextViewTop;
    TextView mShotClockTextView;
    View mShotClockContainer;
    View mSubjectPhotoFrame;
    ImageView mSubjectPhotoProfile;
    ImageView mSubjectPhotoPlaceholder;
    TintedProgressBar mHistorySyncProgress;
    /**
     * Created in updateMatch only when the match is under a shot or game clock, so it may be null
     * and callers check it.
     */
    ShotClockTimer mShotClockTimer;

    /**
     * Enables the options menu and reads the fragment arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), this.getClass().getSimpleName());
        // Must run before onCreateView because updateMatch reads matchId.
        parseArguments();
    }

    /**
     * Inflates the layout, binds every view, wires the send button and the profile photo click,
     * then loads the match. Views must be bound before updateMatch, since the new timer and the
     * posted ShotClockUpdateRunnable use the clock views. When the match can't be loaded, the view
     * is returned without the action bar setup; initializeAdapter tries again on resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured for the anonymous click listener; ChatSendRunnable holds it only through a weak
        // reference.
        final ChatFragment fragment = this;
        final View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        mChatContainerLayout = (KeyboardDetectorRelativeLayout) rootView.findViewById(R.id.chat_container);
        mProgressLayout = (FrameLayout) rootView.findViewById(R.id.progress);

        mInputChatText = (EditText) rootView.findViewById(R.id.input_chat_text);
        mSendButton = (ImageButton) rootView.findViewById(R.id.send_chat_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sending runs as a task on mHandler, so onDestroy's removeCallbacksAndMessages
                // drops a send that has not yet run.
                mHandler.post(new ChatSendRunnable(fragment));
            }
        });
        // Starts disabled; inputChatWatcher enables it once the input is not empty.
        setChatButtonEnabled(false);
        mEmptyConversationLayout = (RelativeLayout) rootView.findViewById(R.id.empty_conversation_layout);
        mSubjectPhotoFrame = rootView.findViewById(R.id.subject_photo_frame);
        mSubjectPhotoProfile = (ImageView) rootView.findViewById(R.id.subject_photo_profile);
        mSubjectPhotoPlaceholder = (ImageView) rootView.findViewById(R.id.subject_photo_placeholder);
        mMatchIntroductionTextViewTop = (TextView) rootView.findViewById(R.id.match_introduction_text_top);
        mShotClockTextView = (TextView) rootView.findViewById(R.id.shot_clock_time_text);
        mShotClockContainer = rootView.findViewById(R.id.clock_text_container);
        mObservableRecyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recycler_view);
        // currentlyAtBottom reads the last fully visible position from this manager.
        mChatLayoutManager = new ChatLayoutManager(getActivity());
        mObservableRecyclerView.setLayoutManager(mChatLayoutManager);
        mObservableRecyclerView.setOnScrollListener(onScrollListener);
        mSubjectPhotoProfile.setOnClickListener(mClickProfilePhoto);
        mHistorySyncProgress = (TintedProgressBar) rootView.findViewById(R.id.loading_indicator);

        // mMatch survives when only the view is recreated, so the lookup happens only while it is
        // still null.
        if (mMatch == null) {
            updateMatch();
        }

        if (mMatch == null) {
            // Abort - no point completing setup when this Match is invalid.
            return rootView;
        }
        updateActionBar();
        return rootView;
    }

    /**
     * Reloads mMatch unless blocked. When the match is under a shot or game clock, it stops any
     * old timer and builds a new one, so two timers never drive the same text view. It then posts
     * a ShotClockUpdateRunnable to set the intro text and clock background on a later main loop
     * pass. The clock views must already be bound.
     */
    private void updateMatch() {
        mMatch = MatchQueryHandler.getMatchIfNotBlocked(matchId);
        PlayerInfo playerInfo = PlayerInfoQueryHandler.getData();
        if (mMatch != null) {
            MatchShotClockStatus matchShotClockStatus = ShotClockManager.getInstance().getShotClockStatus(mMatch);
            if (matchShotClockStatus.isSubjectToShotClock() || matchShotClockStatus.isSubjectToGameClock()) {
                final boolean startingGameClock = matchShotClockStatus.isSubjectToGameClock();

                if (mShotClockTimer != null) {
                    mShotClockTimer.stop();
                }
                mShotClockTimer = new ShotClockTimer(getContext(), mShotClockTextView, mMatch, startingGameClock);
            }
            // Posted even when no clock applies; the runnable re-reads the status and hides the
            // intro text or clock in that case.
            mHandler.post(new ShotClockUpdateRunnable(this, playerInfo, matchShotClockStatus.isSubjectToShotClock(),
                    matchShotClockStatus.isSubjectToGameClock()));
        }
    }

    /**
     * Registers for events, syncs more Layer history if available, restores the shot clock and initializes the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Forces initializeLayerAdapter below to build a new adapter on every resume.
        mResuming = true;

        // EventBus rejects registering the same subscriber twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Force sync if there is more history available.
        if (mMatch != null && mConversation != null) {
            Conversations.syncMoreIfAvailable(mMatch, mConversation);
        }
        // Default status so the variable is not null when mMatch is null; the game clock warning
        // check further down also needs mMatch to be non-null.
        MatchShotClockStatus matchShotClockStatus = new MatchShotClockStatus(mMatch, 0, 0, false,
                false, false);
        if (mMatch != null) {
            matchShotClockStatus = ShotClockManager.getInstance().getShotClockStatus(mMatch);
            if (matchShotClockStatus.isExpired()) {
                // An expired clock shows the text for zero remaining time instead of leaving the
                // last value.
                mShotClockTextView.setText(ShotClockUtils.getClockString(
                        getContext(), 0, ShotClockUtils.TimeFormat.DEICTIC_PHRASE));
            }
        }
        // Only when coming back from a pause with the conversation still empty.
        if (mIsPaused && mEmptyConversation) {
            if (mShotClockTimer != null) {
                // Restarts the timer that onPause paused, after TIMER_START_DELAY ms, through a
                // weakly held runnable.
                mHandler.postDelayed(new ShotClockTimerRunnable(this), TIMER_START_DELAY);
            }
            // Only show the timer when we come back if the keyboard isn't open.
            if (!mIsKeyboardOpened) {
                setEmptyConversationVisibility(View.VISIBLE);
            }
        }
        mIsPaused = false;

        // Builds the adapter, marks the conversation read and attaches the adapter to the
        // RecyclerView.
        initializeAdapter(getActivity().getBaseContext());
        dismissNotifications();
        // The false flag turns into attempt -1, so ScrollRunnable scrolls without waiting for a
        // new message.
        if (!mEmptyConversation) {
            checkBottomAndScroll(ScrollTo.Bottom, ScrollSpeed.Instant, false);
        }
        // Registers only if initializeLayerAdapter did not already register an observer, so no
        // adapter gets two.
        registerLayerAdapterDataObserver();

        if (mInputChatText != null) {
            // Added here and removed in onPause, so each resume adds the watcher once.
            mInputChatText.addTextChangedListener(inputChatWatcher);
        }

        // The warning appears once per match: showGameClockNotification saves
        // getGameClockWarningShown as true after its animation.
        if (mMatch != null && !mMatch.getGameClockWarningShown() && matchShotClockStatus.isSubjectToGameClock()) {
            // Skip the game clock warning while an empty conversation is shown with the keyboard open.
            if (!mEmptyConversation || !mChatContainerLayout.isKeyboardOpened()) {
                showGameClockNotification();
            }
        }
        registerKeyBoardListener();
    }

    /**
     * Saves match changes and detaches listeners while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mIsPaused = true;

        // Records the view timestamp on the match before the screen goes away.
        saveMatchChanges();
        unregisterLayerAdapterDataObserver();
        if (mInputChatText != null) {
            mInputChatText.removeTextChangedListener(inputChatWatcher);
        }

        unregisterKeyBoardListener();
        if (mShotClockTimer != null) {
            // ShotClockTimerRunnable starts it again from onResume.
            mShotClockTimer.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the adapter's view controller whenever the fragment stops.
        if (getChatAdapter() != null) {
            getChatAdapter().unregisterViewController();
        }
    }

    /**
     * Removes pending handler callbacks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes queued send, shot clock update and timer runnables; scroll runnables are
            // posted on the RecyclerView and check isAdded themselves.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (isAdded()) {
            if (getActivity() != null) {
                // Stops a pending header photo load from calling back into mSubjectPhotoTarget
                // after destruction.
                Picasso.with(getActivity()).cancelRequest(mSubjectPhotoTarget);
            }
        }
    }

    /**
     * Paired with unregisterKeyBoardListener in onPause; both skip when the view was never bound.
     */
    private void registerKeyBoardListener() {
        if (mChatContainerLayout != null) {
            mChatContainerLayout.addKeyboardStateChangedListener(mKeyboardListener);
        }
    }

    private void unregisterKeyBoardListener() {
        if (mChatContainerLayout != null) {
            mChatContainerLayout.removeKeyboardStateChangedListener(mKeyboardListener);
        }
    }

    /**
     * Reads the arguments passed to this fragment.
     */
    private void parseArguments() {
        // Requires arguments to be set; a null bundle would throw at keySet.
        Bundle bundle = getArguments();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value == null) {
                Timber.w("%s: %s was set to null in ChatActivity.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.ParseArgument), key);
            } else {
                Timber.d("%s: `key`=%s, `value`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.ParseArgument), key, value.toString());
            }
        }
        matchId = parseArgument(bundle, "match_id");
        playerFbid = parseArgument(bundle, "player_fbid");
        playerProfilePhoto = parseArgument(bundle, "player_profile_photo");
        subjectName = parseArgument(bundle, "name");
        subjectFbid = parseArgument(bundle, "fbid");
        // A missing has_chats reads as false, so the screen starts in the empty-conversation
        // state.
        mEmptyConversation = !bundle.getBoolean("has_chats");
        Timber.v("mEmptyConversation: %s", mEmptyConversation);
        subjectProfilePhoto = parseArgument(bundle, "subject_profile_photo");

        // A missing key gives the default 0, which reads as not from a notification.
        fromNotification = bundle.getInt("from_notification", 0) == 1;
        layerConversationId = parseArgument(bundle, "layer_conversation_id");
        mShowReadReceipts = Environment.getInstance().getReadReceiptsEnabled();
    }

    /**
     * Returns the string for the key, or null when it is absent or the read throws a
     * NullPointerException, which is logged with the key.
     */
    @Nullable
    private String parseArgument(@NonNull Bundle bundle, @NonNull String key) {
        String result = null;

        try {
            result = bundle.getString(key);
        } catch (NullPointerException exception) {
            Timber.w(exception, "%s: Missing %s from chat view bundle.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.ParseArgument), key);
        }
        return result;
    }

    /**
     * Skips when detached or when the host has no support action bar. The title is the subject
     * name with a period, so a name A shows as A.
     */
    private void updateActionBar() {
        if (!isAdded() || !(getActivity() instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar == null) {
            Timber.v("ActionBar is null");
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(subjectName + ".");
        }
    }

    @Nullable
    private ChatLayerAdapter getChatAdapter() {
        return mChatAdapter;
    }

    /**
     * Returns the cached conversation, or looks it up by player and subject fbid when the cache is
     * empty or deleted and a LayerClient exists. On a hit it asks for more history and saves the
     * conversation id on the match if it changed. With a null match it returns the cache
     * untouched, which may be null.
     */
    @Nullable
    public Conversation getConversation() {
        if (mMatch != null) {
            if (mConversation == null || mConversation.isDeleted()) {
                LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
                if (layerClient == null) {
                    return null;
                }
                // A miss is logged to Metrics as a missing new conversation, keyed by the match
                // id.
                mConversation = Conversations.getById(playerFbid, subjectFbid);
                if (mConversation == null) {
                    Timber.v("No Layer conversation");
                    Metrics.logConvMissing(Metrics.ConvMissingType.NEW, mMatch.getId());
                } else {
                    Timber.v("Got conversation");
                    Conversations.syncMoreIfAvailable(mMatch, mConversation);
                    String convId = mConversation.getId().toString();
                    if (!convId.equals(layerConversationId)) {
                        layerConversationId = convId;
                        mMatch.setConv_id(convId);
                        mMatch.save();
                    }

                }
            }
        }
        return mConversation;
    }

    /**
     * To be called in onResume. Loads the match if needed and initializes the Layer adapter and the {@link RecyclerView}.
     *
     * @param context Context used to create the adapter.
     */
    public void initializeAdapter(@NonNull Context context) {
        if (!isAdded()) {
            return;
        }

        // The match may have failed to load in onCreateView, so one more lookup is tried here.
        if (mMatch == null) {
            updateMatch();
        }

        if (mMatch == null) {
            Timber.v("Cannot start chat adapters with a null Match reference");
            return;
        }

        initializeLayerAdapter(context);
        initializeRecyclerView();
    }

    /**
     * Posts an event marking the current conversation as read.
     */
    private void updateReadStatus() {
        // Fetches lazily, because this also runs from UnreadMessageReceived before any adapter
        // exists.
        if (mConversation == null) {
            mConversation = getConversation();
        }

        if (mConversation != null && mMatch != null) {
            MarkConversationRead.Builder builder = new MarkConversationRead.Builder(mConversation, mMatch);
            // Subscribers to MarkConversationRead do the actual marking; nothing is posted without
            // both a conversation and a match.
            EventBus.getDefault().post(builder.build());
        }
    }

    /**
     * Returns true only when a new adapter was built. A rebuild happens when there is no adapter
     * or a resume is in progress; the old observer is unregistered first, and the
     * IllegalStateException raised when it was not registered is logged and ignored. It fails with
     * false when there is no LayerClient or no conversation.
     */
    private boolean initializeLayerAdapter(@NonNull Context context) {
        if (mChatAdapter == null || mResuming) {
            if (mChatAdapter != null && mAdapterDataObserver != null) {
                Timber.v("Trying to unregister an old AdapterDataObserver");
                try {
                    mChatAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
                    Timber.v("Old AdapterDataObserver unregistered");
                } catch (IllegalStateException e) {
                    Timber.w(e, "AdapterDataObserver wasn't registered");
                }
            }

            LayerClient layerClient = LayerClientManager.getInstance().getLayerClient();
            if (layerClient == null) {
                return false;
            }

            // Get the Layer Conversation between the player and the subject of the match
            Conversation conversation = getConversation();

            if (conversation == null) {
                Timber.v("No Layer conversation found, cannot initialize the Layer chat adapter");
                return false;
            }

            // Mark the conversation as read
            updateReadStatus();

            // Create and populate the chat adapter
            Timber.v("Initializing layer adapter");
            Query<Message> query = Messages.buildMessageQuery(conversation);
            // A fresh observer goes with the new adapter, so registerLayerAdapterDataObserver then
            // sees one tracked and adds none.
            mAdapterDataObserver = new AdapterDataObserver();
            mChatAdapter = new ChatLayerAdapter(context, playerFbid, playerProfilePhoto,
                    subjectProfilePhoto, mMatch, mSubjectProfile, mIntroResponse, mShowReadReceipts, layerClient, query);
            mChatAdapter.registerAdapterDataObserver(mAdapterDataObserver);
            Timber.v("refreshing layer adapter");
            mChatAdapter.refresh();
            // Later calls from events will not rebuild unless mChatAdapter is cleared, as the
            // ConversationUpdated handler does.
            mResuming = false;
            return true;
        } else {
            Timber.v("No need to reinitialize adapter, not resuming");
            return false;
        }
    }

    /**
     * Sets the adapter on the RecyclerView if one has been initialized and hides the progress layout.
     */
    private void initializeRecyclerView() {
        // Needs both attachment and a view; otherwise it only logs.
        if (!isAdded()) {
            Timber.v("Fragment not attached to activity, cannot get view");
        } else if (getView() == null) {
            Timber.v("Cannot initialize recyclerview with a null view root");
        } else {
            ChatLayerAdapter adapter = getChatAdapter();
            if (adapter != null) {
                if (mObservableRecyclerView != null) {
                    mObservableRecyclerView.setAdapter(adapter);
                }
                if (mProgressLayout != null) {
                    // The progress overlay stays until an adapter is attached.
                    mProgressLayout.setVisibility(View.GONE);
                }

                // The reply arrives as RetrievedSubjectProfile, which sets the header photo and
                // may request the match intro.
                HingeAPI.getInstance().getCachedMatchProfile(matchId, subjectFbid, TAG);
            }
        }
    }

    /**
     * If a subject profile that includes a subject's photo loads successfully, the chat view updates photo location.
     */
    public void onEventMainThread(RetrievedSubjectProfile event) {
        if (!isAdded()) {
            return;
        }

        // On failure the empty layout is still shown, so the player can send a first message; it
        // stays hidden while the keyboard is open.
        if (!event.getSuccess()) {
            Timber.v("Cannot initialize chat adapters without a Profile");

            if (mEmptyConversation) {
                // If the subject doesn't load, still allow the user to send the message
                Timber.v("Subject failed to load, making empty conv layout visible");
                setEmptyConversationVisibility(mIsKeyboardOpened ? View.GONE : View.VISIBLE);
            }
            return;
        }

        SubjectProfile profile = event.getApiResponse();
        if (profile == null) {
            Timber.v("Cannot initialize chat adapters without a Profile");
            return;
        } else {
            mSubjectProfile = profile;
        }

        if (mEmptyConversation) {
            // The intro is only needed while no messages exist.
            HingeAPI.getInstance().getCachedMatchIntro(matchId, subjectFbid, TAG);
        }

        // Update subject's photo location.
        if (!parseProfileForPhotos(profile)) {
            if (mEmptyConversation) {
                // If the subject doesn't load, still allow the user to send the message
                Timber.v("Subject failed to load, making empty conv layout visible");
                Timber.v("Subject has finished loading, making empty conv layout visible");
                setEmptyConversationVisibility(mIsKeyboardOpened ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Run on a background thread and marks a conversation read state.
     */
    public void onEventBackgroundThread(UnreadMessageReceived event) {
        // EventBus runs this off the main thread; updateReadStatus may look up the conversation
        // here.
        updateReadStatus();
    }

    /**
     * Reads the cover and placeholder photos from the profile and starts loading the subject photo.
     *
     * @return True if a photo load was started.
     */
    private boolean parseProfileForPhotos(@NonNull SubjectProfile profile) {
        boolean newPhotoAvailable = false;

        // Gives false for a failed or empty profile, or when there is no view.
        if (profile.getResult() == null || !profile.getSuccess()) {
            Timber.v("Subject Profile result=%s success=%s", profile.getResult(), profile.getSuccess());
            return newPhotoAvailable;
        }

        View currentView = getView();
        if (currentView == null) {
            Timber.v("current view is null");
            return newPhotoAvailable;
        } else {
            Timber.v("parseProfileForPhotos got view");
        }

        Result result = profile.getResult();
        Cover cover = result.getCover();
        // A blank cover source keeps the previous value.
        if (cover != null && StringUtils.isNotBlank(cover.getSource())) {
            subjectCoverPhoto = cover.getSource();
        }

        Subject subject = result.getSubject();
        if (subject != null && subject.getPlaceHolder() != 0) {
            subjectPlaceholderPhoto = subject.getPlaceHolder();
        } else {
            subjectPlaceholderPhoto = R.drawable.placeholder_image_m;
        }

        // subjectProfilePhoto comes from the arguments or from saveMatchChanges; a non-blank URL
        // wins over the placeholder.
        newPhotoAvailable = refreshSubjectPhotos(currentView, subjectPlaceholderPhoto, subjectProfilePhoto);
        return newPhotoAvailable;
    }

    private void setChatTyping() {
        if (mConversation != null) {
            Timber.d("Sending typing indicator");
            // Sent on every text change while a conversation is cached.
            mConversation.send(LayerTypingIndicatorListener.TypingIndicator.STARTED);
        }
    }

    /**
     * Enables the send button or dims and disables it.
     *
     * @param enabled True when the player can send a message.
     */
    public void setChatButtonEnabled(boolean enabled) {
        if (!isAdded()) {
            return;
        }
        // A disabled button is drawn at half opacity.
        mSendButton.setAlpha(enabled ? 1f : 0.5f);
        mSendButton.setEnabled(enabled);
    }

    /**
     * Schedules a scroll that waits for a new item to appear.
     *
     * @param scrollTo    Top or Bottom
     * @param scrollSpeed Whether the scroll is fast or slow.
     */
    private void checkBottomAndScroll(ScrollTo scrollTo, ScrollSpeed scrollSpeed) {
        // Waits for a new item: attempt 0 enters the retry loop in ScrollRunnable.
        checkBottomAndScroll(scrollTo, scrollSpeed, true);
    }

    /**
     * Schedules a scroll, optionally waiting for a new item to appear first.
     *
     * @param scrollTo        Top or Bottom
     * @param scrollSpeed     Whether the scroll is fast or slow.
     * @param checkForNewItem Whether to keep retrying until a new item is shown.
     */
    private void checkBottomAndScroll(ScrollTo scrollTo, ScrollSpeed scrollSpeed, boolean checkForNewItem) {
        // true becomes attempt 0 and retries until a new item shows; false becomes -1, which
        // scrolls at the first check.
        checkBottomAndScroll(scrollTo, scrollSpeed, checkForNewItem ? 0 : -1);
    }

    /**
     * Posts a delayed scroll check; the delay grows with the number of attempts.
     *
     * @param scrollTo        Top or Bottom
     * @param scrollSpeed     Whether the scroll is fast or slow.
     * @param scrollAttempts  Number of attempts so far, negative when no new item is awaited.
     */
    private void checkBottomAndScroll(ScrollTo scrollTo, ScrollSpeed scrollSpeed, int scrollAttempts) {
        // The delay grows with attempts: 0 to 9 wait 100 ms, 10 to 25 wait 250 ms, 26 and up wait
        // 500 ms, and -1 waits 100 ms. Attempts 0 to 35 add up to 10×100 + 16×250 + 10×500 = 10000
        // ms before MAX_ATTEMPTS stops the loop.
        int checkAgainAfter = scrollAttempts < 10 ? 100 : (scrollAttempts < 26 ? 250 : 500);
        mObservableRecyclerView.postDelayed(new ScrollRunnable(this, scrollTo, scrollSpeed,
                scrollAttempts), checkAgainAfter);
    }

    /**
     * Remove the empty conversation views if they're in place and set up the chat view.
     */
    private void safelyUpdateAdapter() {
        // Posting to the RecyclerView moves the view changes onto the main thread, since
        // checkLayerAdapter can run on a background EventBus thread.
        mObservableRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (mEmptyConversation) {
                    setEmptyConversationVisibility(mIsKeyboardOpened ? View.GONE : View.VISIBLE);
                } else {
                    setEmptyConversationVisibility(View.GONE);
                    final int transitionDuration = getResources().getInteger(R.integer.shot_clock_fadeout_duration_millis);
                    int startDelay = getResources().getInteger(R.integer.shot_clock_fadeout_start_delay_millis);

                    // With no match or the warning already shown, the clock is shrunk and hidden;
                    // otherwise the shot clock hands over to the game clock with its warning.
                    if (mMatch == null || mMatch.getGameClockWarningShown()) {
                        setEmptyConversationVisibility(View.GONE);
                        animateShrinkShotClockContainer(transitionDuration, startDelay, 1, 0, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isAdded()) {
                                    mShotClockContainer.setVisibility(View.GONE);
                                }

                            }
                        });
                    } else {
                        transitionToGameClock();
                    }
                }
                // Attaches the new adapter before the scroll so the item count is current.
                initializeRecyclerView();
                // Scroll to the bottom of the conversation after the messages are displayed
                scroll(ScrollTo.Bottom, ScrollSpeed.Instant);
            }
        });
    }

    /**
     * Method which safely allows the system to scroll the view.
     *
     * @param scrollTo    Top or Bottom
     * @param scrollSpeed Whether the scroll is fast or slow.
     */
    private void scroll(ScrollTo scrollTo, ScrollSpeed scrollSpeed) {
        // Drops the request while a user or programmatic scroll is in progress.
        if (mScrolling) {
            Timber.v("Will not scroll down while RecyclerView already scrolling.");
            return;
        }

        ChatAdapter adapter = getChatAdapter();
        if (adapter == null) {
            return;
        }

        // Held for the rest of this call; the scroll listener then tracks any scroll started
        // below.
        mScrolling = true;

        // Get the adapter position to scroll to.
        int scrollToPosition = adapter.getItemCount();
        String scrollToLabel = "";
        switch (scrollTo) {
            case None:
                Timber.v("Not scrolling");
                return;
            case Top:
                scrollToPosition = 0;
                scrollToLabel = "top";
                break;
            case Bottom:
                scrollToPosition -= 1; // Scroll to the last item.
                scrollToLabel = "bottom";
                break;
            default:
                Timber.w("%s: Unknown scroll to type", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic));
                scrollToPosition = 0;
                break;
        }

        // Interpret the scroll speed enum.
        String scrollSpeedLabel = scrollSpeed == ChatFragment.ScrollSpeed.Instant ?
                "instant" : "smooth";

        // The at-bottom check applies to Top as well, so a Top request is skipped when the last
        // item is fully visible.
        if (!currentlyAtBottom()) {
            Timber.v("Scrolling from %s to %s speed=%s", scrollToLabel, scrollToPosition, scrollSpeedLabel);

            switch (scrollSpeed) {
                case Instant:
                    mObservableRecyclerView.scrollToPosition(scrollToPosition);
                    break;
                case Smooth:
                    mObservableRecyclerView.smoothScrollToPosition(scrollToPosition);
                    break;
                default:
                    Timber.w("%s: Unknown scroll speed", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic));
            }
        }
        mScrolling = false;
    }

    /**
     * Stores the view timestamp of the match when the chat view is paused.
     */
    private void saveMatchChanges() {
        // Needs a match with an id; otherwise nothing is saved.
        if (mMatch == null || mMatch.getId() == null) {
            return; // Do not attempt to save if there's an invalid Match object.
        }

        // Keeps the header photo URL in step with the match's current large picture for the next
        // photo refresh.
        subjectProfilePhoto = mMatch.getMainPictureUrl(FacebookPhotos.Size.LARGE);
        // Seconds-precision timestamp stored as the time this match was last viewed.
        long timestamp = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Seconds);
        MatchQueryHandler.updateMatchOnView(mMatch, timestamp);
    }

    @Nullable
    private NotificationManager getNotificationManager() {
        if (!isAdded()) {
            return null;
        }
        return (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Notification should be doused as soon as we're in the chat view.
     */
    private void dismissNotifications() {
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.cancel(2);

            if (mMatch != null) {
                // Also clears this match's own notification, whose id Notifier derives from the
                // match.
                notificationManager.cancel(Notifier.getMatchNotificationId(mMatch));
            }
        }
    }

    /**
     * Reinitializes the Layer adapter if needed and refreshes the RecyclerView.
     */
    public void checkLayerAdapter() {
        if (!isAdded()) {
            return; // This might happen if the Activity and Fragment are cleaning up.
        }

        // Can run on a background thread via ConversationReceived; only view work is posted to the
        // main thread, in safelyUpdateAdapter.
        boolean createdNewAdapter = initializeLayerAdapter(getActivity().getBaseContext());

        // Re-derived from Layer data each time, overriding the has_chats argument.
        mEmptyConversation = !Conversations.hasChats(subjectFbid, (playerFbid));

        if (createdNewAdapter) {
            Timber.v("Just reinitialized Layer adapter, now updating RecyclerView");
            // Without a new adapter the views are left unchanged.
            safelyUpdateAdapter();
        }
    }

    /**
     * Receives the match introduction response from the server.
     *
     * @param event The response from the server.
     */
    public void onEventMainThread(RetrievedMatchIntro event) {
        Timber.v("MatchIntroResponse");

        if (!isAdded()) {
            return; // This might happen if the Activity and Fragment are cleaning up.
        }

        Timber.v("Batch fragment received potentials response");
        if (!event.getSuccess()) {
            return;
        }

        IntroResponse introResponse = event.getApiResponse();
    }

    /**
     * Registers the account to be actively typing, if that account is the one currently shown in the UI.
     *
     * @param event Event that includes information about the timestamp and conversation in which the typing activity is occurring.
     */
    public void onEventMainThread(TypingEvent event) {
        // The subject is derived from the event's conversation relative to playerFbid; typing in
        // other chats is ignored.
        String subjectFbid = Messages.getSubjectFbid(event.getConversation(), playerFbid);

        if (matchesCurrentConversation(subjectFbid)) {
            Timber.v("TypingEvent");
            setIsSubjectTyping(event.getTypingIndicator());
        }
    }

    /**
     * Make an adapter for a conversation if one is received by the system.
     *
     * @param event Holds the conversation that was received.
     */
    public void onEventBackgroundThread(ConversationReceived event) {
        // Runs on a background EventBus thread.
        Conversation conversation = event.getConversation();
        String subjectFbid = Messages.getSubjectFbid(conversation, playerFbid);

        if (matchesCurrentConversation(subjectFbid)) {
            Timber.d("%s: Received Layer conversation for current chat view with `subject`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), subjectFbid);

            if (mMatch != null) {
                Conversations.syncMoreIfAvailable(mMatch, conversation);
            }

            // May build a new adapter when none exists or a resume is pending, then updates views
            // through a posted runnable.
            checkLayerAdapter();
        } else {
            Timber.d("%s: ConversationReceived did not match this conversation.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
        }
    }

    /**
     * Update the active fragment if and when a {@link ConversationUpdated} event is received.
     *
     * @param event Holds information about the updated conversation.
     */
    public void onEventMainThread(ConversationUpdated event) {
        Conversation conversation = event.getConversation();
        String convId = conversation.getId().toString();
        // Stays empty when nothing is cached, so any incoming id counts as a new conversation.
        String currentConvId = "";
        if (mConversation != null) {
            currentConvId = mConversation.getId().toString();
        }

        String subjectFbid = Messages.getSubjectFbid(conversation, playerFbid);

        if (matchesCurrentConversation(subjectFbid)) {
            Timber.d("%s: Updated Layer conversation for current chat view with `subject`=%s.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges), subjectFbid);

            // For a different conversation the adapter is dropped so checkLayerAdapter builds a
            // new one, the conversation is cached and the match reloaded.
            if (!currentConvId.equals(convId)) {
                mChatAdapter = null;
                mConversation = conversation;
                updateMatch();
            }

            if (mMatch != null) {
                Conversations.syncMoreIfAvailable(mMatch, conversation);
            }

            checkLayerAdapter();
        } else {
            Timber.d("%s: ConversationReceived did not match this conversation.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.LayerChanges));
        }
    }

    /**
     * Hides the history sync progress once syncing is no longer pending or has no more history.
     *
     * @param status The current historic sync status of the conversation.
     */
    public void onEventMainThread(Conversation.HistoricSyncStatus status) {
        if (mHistorySyncProgress == null) {
            return;
        }
        // Pending or more-available statuses keep the spinner; any other status hides it, reloads
        // the match by subject fbid and leaves the empty state if the match now has chats.
        switch (status) {
            case SYNC_PENDING:
            case MORE_AVAILABLE:
                break;
            default:
                mHistorySyncProgress.setVisibility(View.GONE);
                Match match = MatchQueryHandler.getMatchByFbid(subjectFbid);
                if (match != null) {
                    this.mMatch = match;
                    if (mMatch.getHasChats()) {
                        hideEmptyConversation();
                    }
                }
                break;
        }
    }

    /**
     * Once Layer is authenticated, the adapter can be initialized.
     */
    public void onEventMainThread(LayerAuthenticated event) {
        checkLayerAdapter();
    }

    public void onEventMainThread(UserBlocked event) {
        if (isAdded()) {
            // A successful block closes the screen and confirms it with a toast; a failed one asks
            // to try again.
            if (event.getSuccess()) {
                getActivity().finish();
                Toast.makeText(getActivity().getBaseContext(), getResources().getString(R.string.block_remove), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks to see if the subject of the {@link Match} is the same person as of the conversation.
     *
     * @param subjectFbid Unique key of the subject.
     * @return True if the given fbid is the current subject's.
     */
    public boolean matchesCurrentConversation(@Nullable String subjectFbid) {
        Timber.v("Layer conversation available");

        String currentSubjectFbid = this.subjectFbid;
        Timber.v("subjectFbid(%s) ?= currentSubjectFbid(%s)", subjectFbid,
                currentSubjectFbid);
        // Requires subjectFbid from the arguments to be set; a null argument gives false.
        return currentSubjectFbid.equals(subjectFbid);
    }

    /**
     * Computes whether the user is currently at the bottom of the RecyclerView based on the adapter.
     *
     * @return True if the last completely visible view is also the last view.
     */
    private boolean currentlyAtBottom() {
        // Returns false with no layout manager, no adapter or a failing position lookup.
        boolean messagesOnScreen = false;
        if (mChatLayoutManager == null) {
            Exception missingEx = new LayoutManagerException("Cannot establish position, unable to get layout manager.");
            Timber.w(missingEx, "%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic), "Cannot establish position, unable to get layout manager.");
            return messagesOnScreen;
        }

        ChatAdapter chatAdapter = getChatAdapter();
        if (chatAdapter == null) {
            return messagesOnScreen;
        }

        // With 5 items this is 4, and the result is true only when item 4 is fully visible. An
        // empty adapter gives -1, the same as RecyclerView.NO_POSITION when nothing is fully
        // visible, so an empty list counts as at bottom.
        int lastKnownItemPosition = chatAdapter.getItemCount() - 1;
        Timber.v(String.format("Last known item in adapter: %s", lastKnownItemPosition));

        try {
            // Get the completely visible position index of the last view.
            int lastVisibleItemPosition = mChatLayoutManager.findLastCompletelyVisibleItemPosition();

            if (lastKnownItemPosition == lastVisibleItemPosition) {
                messagesOnScreen = true;
                Timber.v("Currently at bottom");
            } else {
                Timber.v("Not currently at bottom: lastVisible=%s", lastVisibleItemPosition);
            }
        } catch (Exception exception) {
            Timber.w(exception, "%s: Could not determine last visible item.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic));
            messagesOnScreen = false;
        }
        return messagesOnScreen;
    }

    private void registerLayerAdapterDataObserver() {
        ChatAdapter chatAdapter = getChatAdapter();
        // Skips when an observer is already tracked or no adapter exists.
        if (mAdapterDataObserver == null && chatAdapter != null) {
            mAdapterDataObserver = new AdapterDataObserver();
            chatAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        }
    }

    private void unregisterLayerAdapterDataObserver() {
        if (mAdapterDataObserver != null) {
            ChatAdapter chatAdapter = getChatAdapter();
            if (chatAdapter != null) {
                chatAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
            }
            // Cleared so the next resume registers a new observer.
            mAdapterDataObserver = null;
        }
    }

    /**
     * Adding the footer view to the RecycledView indicates that the user is typing.
     *
     * @param typingIndicator STARTED, PAUSED, FINISHED
     */
    void setIsSubjectTyping(LayerTypingIndicatorListener.TypingIndicator typingIndicator) {
        View currentView = getView();
        mTypingIndicator = typingIndicator;
        mChatAdapter = getChatAdapter();
        // The indicator is stored even when nothing can be drawn yet.
        if (currentView == null || mChatAdapter == null) {
            Timber.v("current view or adapter is null");
            return;
        }

        // STARTED and PAUSED both show the footer; the list follows it only when already at
        // bottom, so a player reading older messages isn't moved.
        if (mTypingIndicator == LayerTypingIndicatorListener.TypingIndicator.STARTED || mTypingIndicator == LayerTypingIndicatorListener.TypingIndicator.PAUSED) {
            mChatAdapter.addFooterView();
            if (currentlyAtBottom()) {
                scroll(ScrollTo.Bottom, ScrollSpeed.Smooth);
            }
        } else if (mTypingIndicator == LayerTypingIndicatorListener.TypingIndicator.FINISHED) {
            mChatAdapter.removeFooterView();
        }
    }

    /**
     * Has three branches. Without the game clock, only the layout is shown or hidden, and kept
     * hidden while the keyboard is open on an empty conversation. With the game clock, an empty
     * conversation under the keyboard asking to show gets a compact clock with photo and intro
     * hidden. Otherwise the layout is made visible, photo and intro follow the argument, the timer
     * starts and the clock shows only when a clock applies.
     */
    public void setEmptyConversationVisibility(int visibility) {
        Timber.v("setEmptyConversationVisibility to %s", visibility == View.VISIBLE ? "visible" : "gone");

        if (!ShotClockManager.getInstance().isGameClockEnabled()) {
            // Keep the layout hidden while the keyboard is open on an empty conversation.
            mEmptyConversationLayout.setVisibility(mEmptyConversation && mIsKeyboardOpened ? View.GONE : visibility);
        } else if (mEmptyConversation && mIsKeyboardOpened && visibility == View.VISIBLE) {
            hideEmptyViews();
            // Cancel any shot clock animations in progress
            mShotClockContainer.animate().cancel();
            setShotClockMargins(true);
        } else { // If the game clock is enabled, we want to show subject photo and intro text if there is no conversation.
            mEmptyConversationLayout.setVisibility(View.VISIBLE);
            mSubjectPhotoFrame.setVisibility(visibility);

            if (mMatch != null) {
                PlayerInfo playerInfo = PlayerInfoQueryHandler.getData();
                String subjectName = mMatch.getFirstName();
                // Without player info the name is empty, and the isNoneBlank check below then
                // hides the intro.
                String playerName = playerInfo == null ? "" : playerInfo.firstName;
                String introStringTop = getString(R.string.fragment_chat_introduction_text_top, playerName, subjectName);
                mMatchIntroductionTextViewTop.setText(introStringTop);
                mMatchIntroductionTextViewTop.setVisibility(StringUtils.isNoneBlank(subjectName, playerName) ? visibility : View.GONE);
            } else {
                mMatchIntroductionTextViewTop.setVisibility(View.GONE);
            }

            if (mEmptyConversationLayout != null) {
                if (mShotClockTimer != null) {
                    // Started on every call that reaches this branch.
                    mShotClockTimer.start();
                }
                if (mMatch == null) {
                    mShotClockContainer.setVisibility(View.INVISIBLE);
                } else {
                    MatchShotClockStatus matchShotClockStatus = ShotClockManager.getInstance().getShotClockStatus(mMatch);
                    if (matchShotClockStatus.isSubjectToShotClock() || matchShotClockStatus.isSubjectToGameClock()) {
                        mShotClockContainer.setVisibility(View.VISIBLE);
                    } else {
                        mShotClockContainer.setVisibility(View.INVISIBLE);
                    }
                }
                // Any request other than VISIBLE selects the compact margin and small text.
                setShotClockMargins(visibility != View.VISIBLE);
            }
        }
    }

    /**
     * true selects the keyboard-shown top margin and small clock text; false selects the
     * keyboard-hidden margin and normal text.
     */
    private void setShotClockMargins(boolean showing) {
        Timber.v("Setting shot clock margins: showAtTop: %s", showing);
        if (!isAdded()) {
            return;
        }
        ViewGroup.MarginLayoutParams clockContainerParams = (ViewGroup.MarginLayoutParams) mShotClockContainer.getLayoutParams();

        // The top margin depends on whether the keyboard is shown.
        int margin = showing ?
                getResources().getDimensionPixelSize(R.dimen.chat_shot_clock_view_margin_top_keyboard_shown) :
                getResources().getDimensionPixelSize(R.dimen.chat_shot_clock_view_margin_top_keyboard_hidden);
        clockContainerParams.topMargin = margin;

        if (showing) {
            clockContainerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.chat_shot_clock_view_margin_top_keyboard_shown);
            mShotClockTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fragment_chat_shot_clock_text_size_small));
        } else {
            clockContainerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.chat_shot_clock_view_margin_top_keyboard_hidden);
            mShotClockTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fragment_chat_shot_clock_text_size_normal));
        }
        // The params are set back on the view so the new margin is applied in layout.
        mShotClockContainer.setLayoutParams(clockContainerParams);
    }

    private void hideEmptyViews() {
        Timber.v("hideEmptyViews");
        mSubjectPhotoFrame.setVisibility(View.GONE);
        mMatchIntroductionTextViewTop.setVisibility(View.GONE);
    }

    /**
     * Shows the game clock warning over a hidden photo and intro. The start timestamp is set on
     * first use, and the remaining time is start plus duration minus now; for example a start of
     * 1000, a duration of 500 and a now of 1200 leave 300. The clock grows in; if messages exist
     * it shrinks away after the warning duration, and in both cases the warning is then saved as
     * shown.
     */
    private void showGameClockNotification() {
        if (mMatch != null) {
            if (mMatch.getGameClockStartedTimestamp() == 0) {
                mMatch.setGameClockStartedTimestamp(ShotClockUtils.getCurrentUTCTime());
            }

            setShotClockMargins(true);
            mShotClockContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.clock_timer_black_bg));
            mEmptyConversationLayout.setVisibility(View.VISIBLE);
            mShotClockContainer.setVisibility(View.VISIBLE);
            hideEmptyViews();
            long UTCTimeRemaining =
                    mMatch.getGameClockStartedTimestamp() + ShotClockManager.getInstance().getGameClockDuration() - ShotClockUtils.getCurrentUTCTime();
            mShotClockTextView.setText(ShotClockUtils.getClockString(getContext(), UTCTimeRemaining, ShotClockUtils.TimeFormat.DEICTIC_PHRASE));

            // Grow the clock container, then shrink it again unless the conversation is empty.
            mShotClockContainer.setAlpha(0);
            mShotClockContainer.setScaleX(0);

            if (isAdded()) {
                final int warningDuration = getResources().getInteger(R.integer.game_clock_warning_show_duration_millis);
                final int transitionDuration = getResources().getInteger(R.integer.game_clock_fadeout_duration_millis);
                int startDelay = getResources().getInteger(R.integer.shot_clock_grow_delay_millis);

                mShotClockContainer.animate().scaleX(1).alpha(1).setStartDelay(startDelay).setDuration(transitionDuration).
                        setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (isAdded()) {
                                    if (!mEmptyConversation) {
                                        mShotClockContainer.animate().scaleX(0).alpha(0).setDuration(transitionDuration)
                                                .setStartDelay(warningDuration).setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                if (isAdded()) {
                                                    // Saved after the shrink ends, so the flag is set
                                                    // only once the warning is fully played.
                                                    mMatch.setGameClockWarningShown(true);
                                                    mMatch.save();
                                                }
                                            }
                                        }).start();
                                    } else {
                                        // With an empty conversation the clock stays on screen and
                                        // the warning counts as shown at once.
                                        mMatch.setGameClockWarningShown(true);
                                        mMatch.save();
                                    }
                                }
                            }
                        }).start();
            }
        }
    }

    /**
     * Stops the shot clock and runs the game clock, then saves the match. The earlier running flag
     * is read first, so animateGameClockTransition knows whether the shot clock still needs to
     * shrink away. Once the warning has been shown, the clock container is hidden without
     * animation.
     */
    public void transitionToGameClock() {
        if (mMatch != null) {
            boolean isGameClockRunning = mMatch.getIsGameClockRunning();
            if (mMatch.getGameClockStartedTimestamp() == 0) {
                mMatch.setGameClockStartedTimestamp(ShotClockUtils.getCurrentUTCTime());
            }
            mMatch.setIsShotClockRunning(false);
            mMatch.setIsGameClockRunning(true);
            mMatch.save();
            setShotClockMargins(true);
            hideEmptyViews();
            if (!mMatch.getGameClockWarningShown()) {
                animateGameClockTransition(isGameClockRunning);
            } else {
                mShotClockContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires the timer; without one nothing animates. A game clock that was not yet running
     * first shrinks the shot clock, then plays the peek-and-hide sequence.
     */
    public void animateGameClockTransition(boolean isGameClockRunning) {
        if (mShotClockTimer != null) {
            if (!isGameClockRunning) {
                int startDelay = getResources().getInteger(R.integer.shot_clock_fadeout_start_delay_millis);
                int transitionDuration = getResources().getInteger(R.integer.shot_clock_fadeout_duration_millis);

                animateShrinkShotClockContainer(startDelay, transitionDuration, 1, 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isAdded()) {
                            animateGameClockTransitionPeekAndHide();
                        }
                    }
                });
            } else {
                animateGameClockTransitionPeekAndHide();
            }
        }
    }

    /**
     * Scales X to 0, fades to the given alpha and moves by the Y offset. A view's animate()
     * returns one shared animator, so the listener set here replaces the one from any earlier
     * animation, and null clears it.
     */
    private void animateShrinkShotClockContainer(int transitionDuration, int startDelay, float alpha, float yTranslation, @Nullable AnimatorListenerAdapter listenerAdapter) {
        mShotClockContainer.animate().scaleX(0).alpha(alpha).translationYBy(yTranslation).setDuration(transitionDuration).setStartDelay(startDelay).
                setListener(listenerAdapter).start();
    }

    /**
     * Only scales X back to 1; alpha stays as it was.
     */
    private void animateGrowShotClockContainer(@Nullable AnimatorListenerAdapter listenerAdapter) {
        final int transitionDuration = getResources().getInteger(R.integer.shot_clock_grow_duration_millis);
        mShotClockContainer.animate().scaleX(1).setDuration(transitionDuration).setListener(listenerAdapter).start();
    }

    /**
     * Switches the clock to the black game style and lets the timer show the game clock, grows it,
     * then shrinks and fades it with a Y offset. At the end it hides the container and saves the
     * warning as shown. Relies on the caller having checked mShotClockTimer.
     */
    private void animateGameClockTransitionPeekAndHide() {
        if (getActivity() != null) {
            mShotClockContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.clock_timer_black_bg));
            mShotClockTimer.performGameClockTransition(true);

            animateGrowShotClockContainer(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAdded()) {
                        return;
                    }

                    int startDelay = getResources().getInteger(R.integer.game_clock_fadeout_start_delay_millis);
                    int transitionDuration = getResources().getInteger(R.integer.game_clock_warning_show_duration_millis);
                    int yTranslation = getResources().getInteger(R.integer.game_clock_fadeout_translation_y);
                    animateShrinkShotClockContainer(startDelay, transitionDuration, 0, yTranslation, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (isAdded()) {
                                mShotClockContainer.setVisibility(View.GONE);
                                if (mMatch != null) {
                                    mMatch.setGameClockWarningShown(true);
                                    mMatch.save();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A non-blank URL loads the real photo; otherwise the placeholder drawable is loaded, which
     * always reports true.
     */
    private boolean refreshSubjectPhotos(@NonNull View currentView, @DrawableRes int placeholderRes, @Nullable String photoUrl) {
        boolean newPhotoAvailable;
        if (photoUrl != null && StringUtils.isNotBlank(photoUrl)) {
            Timber.v("parseProfileForPhotos using subject photo: %s", photoUrl);
            newPhotoAvailable = refreshProfilePhoto(currentView, currentView.getContext(), photoUrl);
        } else {
            Timber.v("parseProfileForPhotos using subject placeholder");
            newPhotoAvailable = refreshPhotoPlaceHolder(currentView.getContext(), placeholderRes);
        }
        return newPhotoAvailable;
    }

    /**
     * Loads a local placeholder drawable into the subject photo placeholder view.
     *
     * @param context Holds the activity context.
     * @return Always true.
     */
    private boolean refreshPhotoPlaceHolder(@NonNull Context context, @DrawableRes int placeholderDrawableRes) {
        // 0 is not a drawable id, so the default placeholder is used.
        if (placeholderDrawableRes == 0) {
            placeholderDrawableRes = R.drawable.placeholder_image_m;
        }
        mSubjectPhotoPlaceholder.setVisibility(View.VISIBLE);
        ChatHeaderTransformation baseTransformation = new ChatHeaderTransformation.Builder(context)
                .resizeDimen(R.dimen.chat_bubble_thumbnail_width, R.dimen.chat_bubble_thumbnail_height)
                .crop(BaseTransformation.CropType.TOP_CENTER)
                .build();
        // The same transformation type crops the top centre, here at the thumbnail dimensions.
        Picasso.with(context).load(placeholderDrawableRes).transform(baseTransformation).into(mSubjectPhotoPlaceholder, onPlaceholderPhotoLoaded);
        return true;
    }

    private Callback onPlaceholderPhotoLoaded = new Callback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
            Timber.v("Failed to load placeholder drawable");
            // A failed placeholder still shows the empty layout so a first message can be sent.
            if (mEmptyConversation) {
                // Even if this fails, we still want to allow the user to send a message.
                Timber.v("Subject has finished loading, making empty conv layout visible");
                setEmptyConversationVisibility(mIsKeyboardOpened ? View.GONE : View.VISIBLE);
            }
        }
    };

    // Used for loading a photo from a subject
    private boolean refreshProfilePhoto(@NonNull View currentView, @NonNull Context context, @Nullable String photoUrl) {
        boolean newPhotoAvailable = false;
        if (!StringUtils.isBlank(photoUrl)) {
            // Keyed by URL so each photo's download time is tracked separately.
            mPhotoEventId = String.format("%s-%s", "PhotoDownload/ChatHeaderPhoto", photoUrl);
            PerfTimers.get().startTimer("PhotoDownload/ChatHeaderPhoto", mPhotoEventId);

            // Set the profile photo to the top-center crop of the subject.
            ChatHeaderTransformation baseTransformation = new ChatHeaderTransformation.Builder(context)
                    .resizeDimen(R.dimen.chat_subject_photo_frame_width, R.dimen.chat_subject_photo_frame_height)
                    .crop(BaseTransformation.CropType.TOP_CENTER)
                    .build();
            // The target is kept in a field because Picasso holds targets only weakly, so a local
            // target could be collected before the image arrives.
            Picasso.with(context).load(photoUrl).transform(baseTransformation)
                    .into(mSubjectPhotoTarget);
            newPhotoAvailable = true;
        }
        return newPhotoAvailable;
    }

    private Target mSubjectPhotoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (mSubjectPhotoProfile != null) {
                mSubjectPhotoProfile.setImageBitmap(bitmap);
            }
            if (mSubjectPhotoPlaceholder != null) {
                mSubjectPhotoPlaceholder.setVisibility(View.GONE);
            }
            // Only network loads are timed; memory or disk hits cancel the timer so they don't
            // skew the measurement.
            if (from == Picasso.LoadedFrom.NETWORK) {
                PerfTimers.get().stopTimer(mPhotoEventId);
            } else {
                // Cancel timer if loaded from memory or disk
                PerfTimers.get().cancelTimer(mPhotoEventId);
            }

            if (mEmptyConversation) {
                Timber.v("Subject has finished loading, making empty conv layout visible");
                // setEmptyConversationVisibility still keeps things hidden while the keyboard is
                // open on an empty conversation.
                setEmptyConversationVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            PerfTimers.get().cancelTimer(mPhotoEventId);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    /**
     * Acts only while the conversation is empty, so repeated calls do nothing. With a clock
     * running, the shot clock hands over to the game clock; otherwise the empty layout and clock
     * are hidden.
     */
    public void hideEmptyConversation() {
        if (mEmptyConversation) {
            Timber.v("Hiding conversation on first chat");
            mEmptyConversation = false;
            if (mMatch != null && (mMatch.getIsGameClockRunning() || mMatch.getIsShotClockRunning())) {
                transitionToGameClock();
            } else {
                setEmptyConversationVisibility(View.GONE);
                mShotClockContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The report item names the match's first name; the delete, block, unblock and reset items
        // are hidden on this screen.
        inflater.inflate(R.menu.chat, menu);
        MenuItem reportAbuseItem = menu.findItem(R.id.menu_report_abuse);
        if (reportAbuseItem != null && mMatch != null) {
            reportAbuseItem.setTitle(getString(R.string.report_abuse_name, mMatch.getFirstName()));
        }
        MenuItem deleteChatItem = menu.findItem(R.id.menu_layer_delete_conversation);
        if (deleteChatItem != null) {
            deleteChatItem.setVisible(false);
        }

        MenuItem blockItem = menu.findItem(R.id.menu_layer_block);
        if (blockItem != null) {
            blockItem.setVisible(false);
        }

        MenuItem unBlockItem = menu.findItem(R.id.menu_layer_unblock);
        if (unBlockItem != null) {
            unBlockItem.setVisible(false);
        }

        MenuItem resetShotClockItem = menu.findItem(R.id.menu_reset_match_for_shot_clock);
        if (resetShotClockItem != null) {
            resetShotClockItem.setVisible(false);
        }

    }

    static final class ScrollRunnable implements Runnable {
        /**
         * 36 attempts add up to about 10 seconds given the delay steps in checkBottomAndScroll.
         */
        public static final int MAX_ATTEMPTS = 36;
        ScrollTo mScrollTo;
        ScrollSpeed mScrollSpeed;
        int mAttempts;
        /**
         * Weak so a pending post does not keep a destroyed fragment alive.
         */
        private final WeakReference<ChatFragment> mFragment;

        protected ScrollRunnable(ChatFragment fragment, ScrollTo scrollTo, ScrollSpeed scrollSpeed, int attempts) {
            mFragment = new WeakReference<>(fragment);
            mScrollTo = scrollTo;
            mScrollSpeed = scrollSpeed;
            mAttempts = attempts;
        }

        @Override
        public void run() {
            ChatFragment fragment = mFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            if (fragment.getChatAdapter() == null) {
                Timber.v("Chat adapter is null, can't do anything.");
            } else if (mAttempts >= MAX_ATTEMPTS) {
                Throwable exception = new MissingDisplayedMessageException();
                Timber.w(exception, "%s: Taken longer than 10 seconds to display a new message.", Breadcrumbs.getString(Breadcrumbs.Type.UI, Breadcrumbs.Name.Generic));
            } else if (fragment.currentlyAtBottom()) {
                Timber.v("No new item yet on attempt %s", mAttempts);
                if (mAttempts < 0) {
                    fragment.scroll(mScrollTo, mScrollSpeed);
                    Timber.v("We don't need attempt to scroll to bottom, no new message received.");
                } else {
                    fragment.checkBottomAndScroll(mScrollTo, mScrollSpeed, mAttempts + 1);
                }
            } else {
                // No longer at bottom means a new item appeared below, so it scrolls to it.
                Timber.v("Found new item after %s attempts", mAttempts);
                fragment.scroll(mScrollTo, mScrollSpeed);
            }
        }
    }

    private View.OnClickListener mClickProfilePhoto = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isAdded()) {
                // Opening the profile is left to whichever subscriber handles OpenSubjectProfile.
                EventBus.getDefault().post(new OpenSubjectProfile());
            }
        }
    };

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        /**
         * Tracks whether the RecyclerView is currently scrolling.
         *
         * @param recyclerView Reference to the scrolling view
         * @param newState     The new scroll state.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any state other than idle, dragging or settling, counts as scrolling.
            mScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
        }
    };

    KeyboardDetectorRelativeLayout.IKeyboardChanged mKeyboardListener = new KeyboardDetectorRelativeLayout.IKeyboardChanged() {

        @Override
        public void onKeyboardShown() {
            mKeyboardShownOnce = true;
            mIsKeyboardOpened = true;
            if (mEmptyConversation) {
                Timber.v("Hiding empty conv when showing keyboard");
                setEmptyConversationVisibility(View.GONE);
            } else {
                // With messages present, jumps to the bottom without waiting for a new item, so
                // the last message stays above the keyboard.
                checkBottomAndScroll(ScrollTo.Bottom, ScrollSpeed.Instant, false);
            }
        }

        @Override
        public void onKeyboardHidden() {
            // Only show empty conversation when keyboard hidden if the user has already shown the keyboard.
            if (mEmptyConversation && mKeyboardShownOnce && !mIsPaused) {
                mIsKeyboardOpened = false;
                Timber.v("Showing empty conv when showing keyboard");
                setEmptyConversationVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Hides the empty conversation and scrolls to the bottom when items are inserted.
     */
    class AdapterDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // The first inserted item ends the empty state and hides its views.
            if (mEmptyConversation) {
                mEmptyConversation = false;
                setEmptyConversationVisibility(View.GONE);
            }
            // Force a scroll to the bottom of the conversation after the messages are displayed
            checkBottomAndScroll(ScrollTo.Bottom, ScrollSpeed.Instant);
        }
    }

    private TextWatcher inputChatWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enable subject to see when the player is typing
            setChatTyping();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text, whitespace included, enables the button; ChatSendRunnable
            // rejects blank messages.
            setChatButtonEnabled(s.length() > 0);
        }
    };

    public enum ScrollTo {
        /**
         * None makes scroll return before moving.
         */
        Top, Bottom, None
    }

    public enum ScrollSpeed {
        Smooth, Instant
    }

    /**
     * Updates the introduction text and the shot clock background for the current match.
     */
    static final class ShotClockUpdateRunnable implements Runnable {
        private final WeakReference<ChatFragment> mFragment;
        private final PlayerInfo mPlayerInfo;

        protected ShotClockUpdateRunnable(ChatFragment fragment, PlayerInfo playerInfo, boolean subjectToShotClock, boolean subjectToGameClock) {
            mFragment = new WeakReference<>(fragment);
            this.mPlayerInfo = playerInfo;
        }

        @Override
        public void run() {
            // Re-reads the clock status at run time, not when posted.
            ChatFragment fragment = mFragment.get();

            if (fragment == null || !fragment.isAdded()) {
                return; // This might happen if the Activity and Fragment are cleaning up.
            }

            if (fragment.mMatch == null) {
                fragment.mMatchIntroductionTextViewTop.setVisibility(View.GONE);
            } else {
                MatchShotClockStatus matchShotClockStatus = ShotClockManager.getInstance().getShotClockStatus(fragment.mMatch);
                boolean subjectToClock = matchShotClockStatus.isSubjectToGameClock() ||
                        matchShotClockStatus.isSubjectToShotClock();
                if (mPlayerInfo == null || !subjectToClock) {
                    fragment.mMatchIntroductionTextViewTop.setVisibility(View.GONE);
                } else {
                    String subjectName = fragment.mMatch.getFirstName();
                    String playerName = mPlayerInfo.firstName;
                    // The intro is filled only when both first names are present.
                    if (StringUtils.isNoneBlank(subjectName, playerName)) {
                        String introStringTop = fragment.getString(R.string.fragment_chat_introduction_text_top, playerName, subjectName);
                        fragment.mMatchIntroductionTextViewTop.setText(introStringTop);
                    } else {
                        fragment.mMatchIntroductionTextViewTop.setVisibility(View.GONE);
                    }
                }
                if (subjectToClock) {
                    // The game clock gets the black background, the shot clock the blue one.
                    Drawable clockBackgroundDrawable = fragment.getResources().getDrawable(
                            matchShotClockStatus.isSubjectToGameClock() ? R.drawable.clock_timer_black_bg : R.drawable.clock_timer_blue_bg);
                    fragment.mShotClockContainer.setBackgroundDrawable(clockBackgroundDrawable);
                } else {
                    fragment.mShotClockContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    static final class ShotClockTimerRunnable implements Runnable {
        private final WeakReference<ChatFragment> mFragment;

        protected ShotClockTimerRunnable(ChatFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            ChatFragment fragment = mFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return; // This might happen if the Activity and Fragment are cleaning up.
            }

            // Posted only when mShotClockTimer was non-null.
            fragment.mShotClockTimer.start();
        }
    }

    /**
     * Reads the typed message and posts it to be sent.
     */
    static final class ChatSendRunnable implements Runnable {
        private final WeakReference<ChatFragment> mFragment;

        protected ChatSendRunnable(ChatFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            ChatFragment fragment = mFragment.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            // Runs before the input is read, so even a blank send leaves the empty state.
            fragment.hideEmptyConversation();

            Timber.v("Send Chat Clicked.");
            String userMessage = getUserInput(fragment);
            if (StringUtils.isBlank(userMessage)) {
                Timber.w("%s: We don't send blank messages.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.FailSend));
            } else {
                // Called for its effect: it refreshes fragment.mConversation, which
                // sendValidPlayerMessage reads.
                fragment.getConversation();
                sendValidPlayerMessage(fragment, userMessage);
            }
        }

        /**
         * Reads the text the user wishes to send and clears the input field.
         *
         * @param fragment The chat fragment holding the input field.
         * @return The entered text, or null if it could not be read.
         */
        @Nullable
        public String getUserInput(@NonNull ChatFragment fragment) {
            String userInput = null;
            if (fragment.mInputChatText == null) {
                Timber.w("%s: UI unavailable to grab user input text.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.FailSend));
            } else {
                Editable editable = fragment.mInputChatText.getText();
                if (editable == null) {
                    Timber.w("%s: If the editable user input text is null here, something is terribly wrong.", Breadcrumbs.getString(Breadcrumbs.Type.LAYER, Breadcrumbs.Name.FailSend));
                } else {
                    userInput = editable.toString();
                    // Clearing the field fires inputChatWatcher, which disables the send button
                    // again.
                    fragment.mInputChatText.setText("");
                    Timber.d("Found message %s", userInput);
                }
            }
            return userInput;
        }

        /**
         * Needs only a match; the cached conversation, possibly null, goes into the event as it
         * is. The subscriber of MessageSendClickedEvent does the actual send.
         */
        public void sendValidPlayerMessage(@NonNull ChatFragment fragment, @NonNull String userMessage) {
            Match match = fragment.mMatch;
            Conversation mConversation = fragment.mConversation;
            if (match != null) {
                MessageSendClickedEvent messageEvent = new MessageSendClickedEvent(
                        userMessage, mConversation, match);
                EventBus.getDefault().post(messageEvent);
            }
        }
    }
}

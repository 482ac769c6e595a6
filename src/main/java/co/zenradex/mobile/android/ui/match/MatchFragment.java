/*
 * Shows the player's non-blocked matches in a swipeable list and keeps that list current by
 * reacting to EventBus events while the fragment is resumed. onCreate builds the adapter from the
 * match query, onCreateView attaches it to the list, and onResume registers for events, reads the
 * drawer's selected tab and restores the saved scroll position. Most handlers requery the adapter
 * only while the match tab is selected, as recorded in mIsCurrentTabSelected. Shot-clock status
 * for all matches is recomputed on a background thread, which then posts
 * ShotClockMatchesUpdatedEvent so the list is requeried on the main thread. Layer sync events show
 * or hide the history-sync progress bar.
 */
package co.zenradex.mobile.android.ui.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.zenradex.mobile.android.App;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.data.model.queryhandler.PlayerInfoQueryHandler;
import co.zenradex.mobile.android.events.OpenActivityEvent;
import co.zenradex.mobile.android.events.hinge.CancelDialog;
import co.zenradex.mobile.android.events.hinge.RetrievedAppData;
import co.zenradex.mobile.android.events.hinge.ShotClockMatchesUpdatedEvent;
import co.zenradex.mobile.android.events.hinge.StartChatView;
import co.zenradex.mobile.android.events.hinge.UserBlocked;
import co.zenradex.mobile.android.events.hinge.UserClockBlocked;
import co.zenradex.mobile.android.events.layer.LayerSyncErrorEvent;
import co.zenradex.mobile.android.events.layer.LayerSyncFinishedEvent;
import co.zenradex.mobile.android.events.layer.LayerSyncStartedEvent;
import co.zenradex.mobile.android.events.layer.MatchReceived;
import co.zenradex.mobile.android.events.layer.UnreadMessageReceived;
import co.zenradex.mobile.android.events.push.MatchesUpdatedEvent;
import co.zenradex.mobile.android.services.ShotClockIntentServiceHelper;
import co.zenradex.mobile.android.ui.chat.ChatActivity;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.utils.Notifier;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.layer.Conversations;
import co.zenradex.mobile.android.utils.prefs.Prefs;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;
import co.zenradex.mobile.android.widget.TintedProgressBar;

import com.appsee.Appsee;
import com.calroto.sdk.messaging.Conversation;
import com.raizlabs.android.dbflow.sql.queriable.ModelQueriable;

import de.greenrobot.event.EventBus;

import java.util.List;

import timber.log.Timber;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SwipeLayout;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;

public class MatchFragment extends Fragment {
    public static final String TAG = MatchFragment.class.getSimpleName();

    /**
     * Created in onCreate only when the match query is non-null, so it can stay null; onCreateView
     * hands it to the list either way.
     */
    MatchAdapter mMatchAdapter;

    RelativeLayout mProgressLayout;

    SuperRecyclerView mRecyclerView;

    TextView mProfileLink;

    TextView mPreferencesLink;

    TintedProgressBar mHistorySyncProgress;

    MatchLayoutManager mMatchLayoutManager;

    /**
     * Row index to scroll back to on the next onResume; -1 means no restore is pending. Starting
     * at 0 makes the first resume scroll to the top before the value becomes -1.
     */
    int mLastMatchPosition = 0;
    /**
     * Pixel distance the saved row was scrolled past its top, passed negated to
     * scrollToPositionWithOffset.
     */
    int mLastOffset = 0;

    /**
     * Remember which tab is selected.
     * Matches are only requeried while the match tab is selected.
     */
    boolean mIsCurrentTabSelected;

    public static MatchFragment newInstance(){
        return new MatchFragment();
    }

    public MatchFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), this.getClass().getSimpleName());

        // The query selects non-blocked matches; stable ids let the list keep row identity across
        // requeries, and Single mode lets one swipe row be open at a time.
        ModelQueriable<Match> validQuery = createValidQuery();
        if (null != validQuery) {
            mMatchAdapter = new MatchAdapter(this.getActivity(), validQuery);
            mMatchAdapter.setHasStableIds(true);
            mMatchAdapter.setMode(SwipeItemManagerInterface.Mode.Single);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match, container, false);
        mProgressLayout = (RelativeLayout) view.findViewById(R.id.progress);
        mRecyclerView = (SuperRecyclerView) view.findViewById(R.id.match_list);

        mMatchLayoutManager = new MatchLayoutManager(this.getActivity());
        mRecyclerView.setLayoutManager(mMatchLayoutManager);
        mProfileLink = (TextView) view.findViewById(R.id.profile_link);
        mPreferencesLink = (TextView) view.findViewById(R.id.preferences_link);
        mHistorySyncProgress = (TintedProgressBar) view.findViewById(R.id.loading_indicator);
        mRecyclerView.setAdapter(mMatchAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.v("onResume");

        // The guard keeps a repeated resume from registering twice; onPause undoes it, so none of
        // the onEventMainThread handlers run while paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        DrawerActivity activity;
        // A host that is not a DrawerActivity throws ClassCastException here, and the method
        // returns before tab state, scroll restore, link listeners and sync state are set up.
        try {
             activity = (DrawerActivity) getActivity();
        } catch (Exception e) {
            Timber.w(e, "MatchFragment should always be created from DrawerActivity");
            return;
        }

        // Resuming re-reads the tab directly, because tab-change events posted while paused were
        // not received.
        mIsCurrentTabSelected = activity.getSelectedTab() == DrawerActivity.Screen.Match;
        if (mIsCurrentTabSelected) {
            updateShotClockStatusForAllMatches();
            mMatchAdapter.requery();
        }

        // Example: after leaving at row 3 with 50px scrolled past it, this scrolls to row 3 with
        // offset -50, then clears the pending position so later resumes keep the current scroll.
        if (mLastMatchPosition > -1) {
            mMatchLayoutManager.scrollToPositionWithOffset(mLastMatchPosition, -mLastOffset);
            mLastMatchPosition = -1;
        }

        mProgressLayout.setVisibility(View.GONE);

        mProfileLink.setOnClickListener(mProfileLinkTapped);
        mPreferencesLink.setOnClickListener(mPreferencesLinkTapped);

        if (activity.getSelectedTab() == DrawerActivity.Screen.Match) {
            Appsee.startScreen("Match");
        }

        // Sticky events replay the last sync result posted while unregistered; a finished sync
        // takes precedence over an error, and either hides the progress bar.
        LayerSyncFinishedEvent finishedEvent = EventBus.getDefault().getStickyEvent(LayerSyncFinishedEvent.class);
        if (finishedEvent != null) {
            onEventMainThread(finishedEvent);
        } else {
            LayerSyncErrorEvent errorEvent = EventBus.getDefault().getStickyEvent(LayerSyncErrorEvent.class);
            if (errorEvent != null) {
                onEventMainThread(errorEvent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the listeners in step with unregistering keeps taps from posting navigation
        // events while paused.
        mProfileLink.setOnClickListener(null);
        mPreferencesLink.setOnClickListener(null);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!isAdded() || getActivity() == null) {
            return;
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MatchesUpdatedEvent matchesUpdated) {
        if (isAdded() && mMatchAdapter != null) {
            if (mIsCurrentTabSelected) {
                mMatchAdapter.requery();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RetrievedAppData retrievedDiscovery) {
        // Only a successful result fetched fresh, not one from cache, redraws the rows; the rows
        // are redrawn without requerying.
        if (isAdded() && retrievedDiscovery.getSuccess() && !retrievedDiscovery.isFromCache()) {
            Timber.v("RetrievedAppData event");
            mMatchAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(StartChatView event) {
        if (! isAdded()) return;

        Timber.v("StartChatView received");

        PlayerInfo playerInfo = PlayerInfoQueryHandler.getData();
        if (playerInfo != null) {
            Bundle viewBundle = Notifier.getChatViewBundle(event.getMatch(), playerInfo, false);
            if (viewBundle == null) {
                Timber.v("Chat view bundle is not valid");
            } else {
                // Remember where we were in the match list
                float rowHeight = getResources().getDimension(R.dimen.match_row_height);
                // Converts the pixel scroll offset into a row index and remainder. Example: offset
                // 350 with a 100px row height gives mLastOffset 50 and mLastMatchPosition 3, which
                // onResume restores when the user returns from chat.
                mLastMatchPosition = mRecyclerView.getRecyclerView().computeVerticalScrollOffset();
                mLastOffset = mLastMatchPosition % (int)rowHeight;
                mLastMatchPosition = mLastMatchPosition / (int)rowHeight;
                Intent i = new Intent(this.getActivity(), ChatActivity.class);
                // NEW_TASK lets the start work from this context, and SINGLE_TOP reuses a
                // ChatActivity already at the top instead of stacking another.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtras(viewBundle);
                startActivity(i);
            }
        }
    }

    /**
     * @param user blocked user event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserBlocked user) {
        Timber.v("onEventMainThread UserBlocked");
        if (!isAdded()) return;

        Timber.v("Closing open layouts");
        // Open swipe rows are closed whether or not the block succeeded, so no row stays swiped
        // open over a stale entry.
        for(SwipeLayout layout : mMatchAdapter.getOpenLayouts()){
            layout.close(false, true);
        }

        // On success the blocked match drops out of the non-blocked query once requeried; on
        // failure only a retry message is shown and the list is left as is.
        if (user != null && user.getSuccess()) {
            Timber.v("Block event successful");
            Toast.makeText(getActivity().getBaseContext(),
                    getResources().getString(R.string.block_remove),
                    Toast.LENGTH_SHORT).show();

            Timber.v("mIsCurrentTabSelected: %s", mIsCurrentTabSelected);
            if (mMatchAdapter != null && mIsCurrentTabSelected) {
                Timber.v("Requerying matches");
                mMatchAdapter.requery();
            }
        } else {
            Timber.v("Block event not successful");
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.try_again),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param event clock blocked event
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserClockBlocked event) {
        if (!isAdded() || event == null) {
            return;
        }

        if (mMatchAdapter != null && mIsCurrentTabSelected) {
            mMatchAdapter.requery();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ShotClockMatchesUpdatedEvent shotClockMatchesUpdated) {
        // This event comes from the background shot-clock worker; the mOnEventMainThread naming
        // makes EventBus deliver it on the main thread, so requerying the adapter here is on the
        // UI thread.
        if (mMatchAdapter != null) {
            if (mIsCurrentTabSelected) {
                mMatchAdapter.requery();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(CancelDialog cancel) {
        if (!isAdded()) return;

        // Dismissing a dialog closes every swipe row left open by the action that showed it.
        for(SwipeLayout layout : mMatchAdapter.getOpenLayouts()){
            layout.close(true, true);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UnreadMessageReceived event) {
        // Only the match whose participant sent the message has its shot-clock status recomputed
        // from its Layer conversation, skipped when the player's fbid is unknown.
        String participantFbid = event.getSubjectFbid();
        Match match = MatchQueryHandler.getMatchByFbid(participantFbid);
        if (match != null) {
            String playerFbid = PlayerInfoQueryHandler.getPlayerFbid();
            if (playerFbid != null) {
                Conversation conversation = Conversations.getById(participantFbid, playerFbid);
                ShotClockManager.getInstance().updateMatchWithShotClockStatus(match, conversation);
            }
            if (mMatchAdapter != null && mIsCurrentTabSelected) {
                mMatchAdapter.requery();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MatchReceived event) {
        if (!isAdded()) return;

        Match match = event.getMatch();
        String participantFbid = match.getFbid();
        String playerFbid = PlayerInfoQueryHandler.getPlayerFbid();
        // Updates the new match's shot-clock status and requeries even when another tab is
        // selected, as long as both fbids are known.
        if (playerFbid != null && participantFbid != null) {
            Conversation conversation = Conversations.getById(participantFbid, playerFbid);
            ShotClockManager.getInstance().updateMatchWithShotClockStatus(match, conversation);
            mMatchAdapter.requery();
        }
        // A full shot-clock refresh follows on a background thread, and its completion event
        // requeries again.
        if (mMatchAdapter != null && mIsCurrentTabSelected) {
            updateShotClockStatusForAllMatches();
        }
    }

    /**
     * This event helps us keep track of which tab is selected.
     * Matches are only requeried while the match tab is selected.
     *
     * @param screen current screen of the {@link DrawerActivity}
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(DrawerActivity.Screen screen) {
        if (!isAdded()) {
            return;
        }

        // Any screen other than Match clears the flag, which stops the requeries made by the other
        // handlers until the user returns to this tab.
        mIsCurrentTabSelected = screen == DrawerActivity.Screen.Match;
        if (mMatchAdapter != null && mIsCurrentTabSelected) {
            mMatchAdapter.requery();
        }
    }

    /**
     * Show sync progress if the event is historic
     *
     * @param event {@link LayerSyncStartedEvent}
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LayerSyncStartedEvent event) {
        if (mHistorySyncProgress == null || mMatchAdapter == null) {
            return;
        }

        // The presenter shows progress only when the Layer client is connected, at least one match
        // is listed and the sync is Historic.
        MatchPresenter presenter = new MatchPresenter();
        boolean sync = presenter.showProgressOnLayerSyncStarted(event, mMatchAdapter.getItemCount());

        if (sync) {
            mHistorySyncProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * {@link LayerSyncStartedEvent} has error
     *
     * @param event {@link LayerSyncErrorEvent}
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LayerSyncErrorEvent event) {
        hideLayerSyncIndicator();
    }

    /**
     * Hide progress if the sync is finished and save it to prefs
     *
     * @param event {@link LayerSyncFinishedEvent}
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(LayerSyncFinishedEvent event) {
        // Only a Historic sync records that the first Layer sync is done and recomputes shot
        // clocks; any finished sync hides the progress bar.
        switch (event) {
            case Historic:
                Prefs.get(Prefs.Storage.LAYER).putBoolean("first_layer_sync", false);
                updateShotClockStatusForAllMatches();
        }
        hideLayerSyncIndicator();

        // Requery so matches whose conversations arrived in the historic sync are shown.
        if (event == LayerSyncFinishedEvent.Historic && mMatchAdapter != null && mIsCurrentTabSelected) {
            mMatchAdapter.requery();
        }
    }

    /**
     * The null check covers calls arriving before onCreateView has set the progress bar.
     */
    public void hideLayerSyncIndicator() {
        if (mHistorySyncProgress != null) {
            mHistorySyncProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the query handler has none; onCreate then leaves the adapter unset.
     */
    @Nullable
    private ModelQueriable<Match> createValidQuery() {
        return MatchQueryHandler.getQueriableNonBlockedMatches();
    }

    private void updateShotClockStatusForAllMatches() {
        // Runs on a new thread so the database query and per-match conversation lookups stay off
        // the main thread; each call starts a separate thread.
        Runnable updateWorker = new Runnable() {

            @Override
            public void run() {
                // Re-runs the non-blocked query rather than reading the adapter, so the list is
                // built on this thread.
                List<Match> matches = createValidQuery().queryList();

                String playerFbid = PlayerInfoQueryHandler.getPlayerFbid();
                if (playerFbid != null) {
                    for (Match match : matches) {
                        String participantFbid = match.getFbid();
                        if (participantFbid != null) {
                            Conversation conversation = Conversations.getById(participantFbid, playerFbid);
                            // Matches whose clock has expired are handed to the shot-clock intent
                            // service by id; matches without an fbid are skipped.
                            if (ShotClockManager.getInstance().updateMatchWithShotClockStatus(match, conversation).isExpired()) {
                                ShotClockIntentServiceHelper.sendShotClockExpirationIntent(App.get().getApplicationContext(), match.getId());
                            }
                        }
                    }
                    // Posted only when the player's fbid is known, so with no player fbid no
                    // requery follows.
                    ShotClockMatchesUpdatedEvent shotClockMatchesUpdatedEvent = new ShotClockMatchesUpdatedEvent();
                    EventBus.getDefault().post(shotClockMatchesUpdatedEvent);
                }
            }

        };
        new Thread(updateWorker).start();
    }

    /**
     * Tapping posts an OpenActivityEvent for another component to act on; the listener is attached
     * in onResume and removed in onPause.
     */
    private View.OnClickListener mProfileLinkTapped = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new OpenActivityEvent(1));
        }
    };

    private View.OnClickListener mPreferencesLinkTapped = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new OpenActivityEvent(0));
        }
    };
}

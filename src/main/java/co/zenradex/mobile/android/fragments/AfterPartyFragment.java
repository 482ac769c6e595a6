/*
 * Shows the after party events queried as valid for the current time and runs the access-code
 * check-in for one of them. A list click records the chosen Event in mCurrentEvent and opens an
 * access code dialog. The dialog's ConfirmDialogInputEvent, matched by REQUEST_CODE, sends the
 * code and the event id to HingeAPI. Success and failure events arrive on a background thread and
 * become a CroutonEvent, which this fragment also receives on the main thread to hide the progress
 * bar and, on success, to close itself two seconds later. EventBus delivers events only between
 * onResume and onPause.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.adapters.AfterPartyEventAdapter;
import co.zenradex.mobile.android.data.model.Event;
import co.zenradex.mobile.android.data.model.queryhandler.EventQueryHandler;
import co.zenradex.mobile.android.events.ConfirmDialogInputEvent;
import co.zenradex.mobile.android.events.CroutonEvent;
import co.zenradex.mobile.android.events.hinge.CancelDialog;
import co.zenradex.mobile.android.events.hinge.FailedAfterPartyCheckIn;
import co.zenradex.mobile.android.events.hinge.RetrievedAfterPartyCheckIn;
import co.zenradex.mobile.android.ui.main.DrawerActivity;
import co.zenradex.mobile.android.utils.Sequence;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the currently valid after party events and lets the user check in with an access code.
 *
 */
public class AfterPartyFragment extends Fragment {

    /**
     * Request code for the access code input dialog.
     */
    public static final int REQUEST_CODE = Sequence.get().nextInt();

    /**
     * Milliseconds, as passed to Handler.postDelayed, so the screen closes 2 seconds after a
     * successful check-in.
     */
    public static final int CLOSE_VIEW_DELAY = 2000;

    /**
     * Held weakly so the fragment does not keep the activity alive; it is set in onAttach and read
     * in onResume.
     */
    private WeakReference<DrawerActivity> mActivity;
    /*package*/ Handler mHandler = new Handler();

    /*package*/ TextView mEmptyListTextView;
    /*package*/ ListView mEventList;
    /*package*/ ProgressBar mProgressBar;
    /*package*/ AfterPartyEventAdapter mEventAdapter;

    public List<Event> mEvents;

    /*package*/ Event mCurrentEvent;

    private AdapterView.OnItemClickListener mAfterPartyClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rejects positions outside the adapter's range and then accepts only Event items. The
            // chosen item is kept in mCurrentEvent because the check-in handlers later need the
            // event that the entered code belongs to.
            if (position >= 0 && position < mEventAdapter.getCount()) {
                Object object = mEventList.getAdapter().getItem(position);
                if (object != null && object instanceof Event) {
                    mCurrentEvent = (Event) object;
                    onAfterPartyEventClicked(mCurrentEvent);
                } else {
                    Timber.w("Item was not an AfterParty event: %s", object);
                }
            } else {
                Timber.w("Clicked on Event that doesn't exist in EventAdapter");
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mActivity = new WeakReference<>((DrawerActivity) activity);
        } catch (Exception e) {
            Timber.d(e, "%s should always be made from the %s", getClass().getSimpleName(), DrawerActivity.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_after_party, container, false);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.after_party_progress);
        mEmptyListTextView = (TextView) rootView.findViewById(R.id.after_party_empty_text_view);
        mEventList = (ListView) rootView.findViewById(R.id.after_party_events_list);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus rejects a second registration of the same subscriber, and this check avoids
        // that.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Milliseconds divided by 1000, so 1,500,000,123,456 ms becomes 1,500,000,123 s before it
        // goes to the event query.
        long startTime = System.currentTimeMillis() / 1000L; // convert to seconds

        // The query runs synchronously on this thread, so the progress bar is shown and hidden
        // again within this one call.
        mProgressBar.setVisibility(View.VISIBLE);
        mEvents = EventQueryHandler.getValidEvents(startTime);
        mEventAdapter = new AfterPartyEventAdapter(getActivity(), mEvents);
        mEventList.setAdapter(mEventAdapter);
        mProgressBar.setVisibility(View.GONE);
        mEventList.setOnItemClickListener(mAfterPartyClicked);

        // If the weak reference has been cleared, action bar setup is skipped and only logged.
        DrawerActivity context = mActivity.get();
        if (context == null) {
            Timber.v("Context is null");
        } else {
            context.setUpActionBar();
            context.hideActionBarTabs();
            ActionBar actionBar = context.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(null);
                actionBar.setTitle(getResources().getString(R.string.after_party_title));
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Does nothing once the fragment is detached. An event already marked attending never gets the
     * dialog again, which stops a second check-in.
     */
    public void onAfterPartyEventClicked(@NonNull Event event) {
        if (isAdded()) {
            if (!event.attending) {
                Timber.v("Showing AccessCodeInputDialog for AfterParty event %s", event.event_id);
                AccessCodeDialogFragment.newInstance(event.name, REQUEST_CODE)
                        .show(getChildFragmentManager());
            } else {
                Timber.v("Already checked into AfterParty event");
            }
        }
    }

    /**
     * Input from dialogs with other request codes is ignored. The progress bar stays visible until
     * a CroutonEvent arrives.
     */
    public void onEventMainThread(ConfirmDialogInputEvent event) {
        if (event.getRequestCode() == REQUEST_CODE) {
            String accessCode = event.getInput();

            if (mCurrentEvent == null) {
                Timber.w("Received valid input for AfterParty, but current event is null");
            } else {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                HingeAPI.getInstance().postEventCheckIn(accessCode, mCurrentEvent.event_id);
            }
        }
    }

    /**
     * Only logs; mCurrentEvent is kept until the next list click overwrites it.
     */
    public void onEventBackgroundThread(CancelDialog event) {
        if (event.getRequestCode() == REQUEST_CODE) {
            Timber.d("Canceled AfterParty check in");
        }
    }

    /**
     * Runs on an EventBus background thread, so the save happens off the main thread. The posted
     * CroutonEvent comes back to onEventMainThread(CroutonEvent) here.
     */
    public void onEventBackgroundThread(RetrievedAfterPartyCheckIn event) {
        // Flag event as "attending" so user can't check in again.
        if (mCurrentEvent != null) {
            mCurrentEvent.attending = true;
            mCurrentEvent.save();
        }

        CroutonEvent.Builder builder =
                new CroutonEvent.Builder(getActivity().getString(
                        R.string.after_party_event_check_in_success),
                        CroutonEvent.ContentType.Saved);

        EventBus.getDefault().post(builder.build());
    }

    public void finish() {
        DrawerActivity activity = getDrawerActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * Returns null when there is no activity or the host is not a DrawerActivity, so callers such
     * as finish() must check.
     */
    @Nullable
    public DrawerActivity getDrawerActivity() {
        DrawerActivity activity = null;
        try {
            activity = (DrawerActivity) getActivity();
        } catch (ClassCastException e) {
            Timber.w(e, "Current Activity is not DrawerActivity");
        } catch (Exception e) {
            Timber.w(e, "Unknown error");
        }
        return activity;
    }

    /**
     * Posts a Failure crouton, which only hides the progress bar and leaves the screen open.
     */
    public void onEventBackgroundThread(FailedAfterPartyCheckIn event) {
        CroutonEvent.Builder builder =
                new CroutonEvent.Builder(getActivity().getString(
                        R.string.after_party_event_check_in_fail), CroutonEvent.ContentType.Failure);

        EventBus.getDefault().post(builder.build());
    }

    /**
     * Receives every CroutonEvent while registered, not just the ones posted here, so any crouton
     * hides the progress bar and any Saved one schedules a close.
     */
    public void onEventMainThread(CroutonEvent event) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        switch (event.getContentType()) {
            case Saved:
                delayedClose();
                break;
        }
    }

    /**
     * After CLOSE_VIEW_DELAY, DoneRunnable calls finish(), which presses back on the host
     * activity.
     */
    public void delayedClose() {
        mHandler.postDelayed(new DoneRunnable(this), CLOSE_VIEW_DELAY);
    }

    /**
     * Static runnable object for the Handler to post with, holding the fragment only weakly so
     * it is not leaked.
     */
    static final class DoneRunnable implements Runnable {

        private final WeakReference<AfterPartyFragment> mFragment;

        protected DoneRunnable(AfterPartyFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            // If the fragment has been collected by the time the delay ends, nothing happens.
            AfterPartyFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.finish();
            }
        }

    }
}

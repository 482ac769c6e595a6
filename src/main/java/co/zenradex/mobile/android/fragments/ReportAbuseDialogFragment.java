/*
 * Shows a report-abuse dialog with a single-choice list of reasons, chosen by placement, and
 * publishes a ReportAbuseEvent on the default EventBus when OK is pressed. The fragment is its own
 * click and cancel listener, so item taps, both buttons and cancellation all arrive in onClick.
 * Item taps update mSelectedId. On confirm, that index is looked up in ReportAbuse.Reason.values()
 * to pick the reported reason.
 */
package co.zenradex.mobile.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.hinge.ReportAbuseEvent;
import co.zenradex.mobile.android.models.sync.ReportAbuse;
import co.zenradex.mobile.android.utils.lang.StringUtils;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

/**
 * Fragment for report abuse dialog
 */

public class ReportAbuseDialogFragment extends SimpleDialogFragment implements DialogInterface.OnClickListener {

    // the fragment initialization parameters
    public static final String ARG_ABUSE_PLACEMENT = "ARG_ABUSE_PLACEMENT";
    public static final String ARG_FBID = "ARG_FBID";
    public static final String ARG_OBJECT_ID = "ARG_OBJECT_ID";

    private ReportAbuse.Placement mPlacement;
    private String mFbid;
    private String mObjectId;
    /**
     * Index of the checked list item; starting at 0 pre-checks the first entry.
     */
    private int mSelectedId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Runs before onCreateDialog, so mPlacement is set when the item array is chosen.
        parseArguments();
    }

    public static ReportAbuseDialogFragment newInstance(@NonNull ReportAbuse.Placement placement, @NonNull String fbId, @NonNull String objectId) {
        ReportAbuseDialogFragment fragment = new ReportAbuseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ABUSE_PLACEMENT, placement);
        args.putString(ARG_FBID, fbId);
        args.putString(ARG_OBJECT_ID, objectId);
        fragment.setArguments(args);
        return fragment;
    }

    public void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mPlacement = (ReportAbuse.Placement) args.getSerializable(ARG_ABUSE_PLACEMENT);
            mFbid = args.getString(ARG_FBID);
            mObjectId = args.getString(ARG_OBJECT_ID);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any placement other than POTENTIAL, null included, gets the match list.
        int items = mPlacement == ReportAbuse.Placement.POTENTIAL
                ? R.array.report_potential
                : R.array.report_match;

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.report_abuse)
                .setSingleChoiceItems(items, mSelectedId, this)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnCancelListener(this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // List taps pass the item index (0 or more), while button clicks pass negative constants.
        // A tap therefore only records the choice, and pressing OK (BUTTON_POSITIVE, -1) confirms
        // it.
        if (which > -1) {
            mSelectedId = which;
        }

        if (which == DialogInterface.BUTTON_POSITIVE) {
            onConfirm();
        }
    }

    private void onConfirm() {
        // Missing arguments abort the report with a warning rather than posting an event with
        // blank identifiers.
        if (mPlacement == null || StringUtils.isAnyBlank(mFbid, mObjectId)) {
            Timber.w("Cannot confirm abuse report. Some data is incorrect.");
            return;
        }

        ReportAbuse.Reason reason = ReportAbuse.Reason.OTHER;
        final ReportAbuse.Reason[] reasonList = ReportAbuse.Reason.values();

        // An index outside the enum falls back to OTHER; for example, index 6 against a 5-value
        // enum reports OTHER.
        if (mSelectedId >= 0 && mSelectedId < reasonList.length) {
            reason = reasonList[mSelectedId];
        }

        ReportAbuseEvent event = new ReportAbuseEvent(mPlacement, mFbid, mObjectId, reason);
        EventBus.getDefault().post(event);
    }
}

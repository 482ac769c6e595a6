/*
 * Asks the user to confirm blocking a match and reports the answer over EventBus. The arguments
 * carry the subject's fbid, name and a request tag. onCreate parses them and looks up the stored
 * Match by fbid before onCreateDialog builds the dialog. Confirming posts a BlockUserEvent with
 * that match and tag. The cancel button, or destruction before confirming, posts a CancelDialog
 * event instead.
 */
package co.zenradex.mobile.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.events.hinge.BlockUserEvent;
import co.zenradex.mobile.android.events.hinge.CancelDialog;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class ConfirmBlockFragment extends SimpleDialogFragment {

    public enum Type {
        Block,
        Remove,
        AfterPartyCheckIn,
        Other
    }

    public static final String ARG_TYPE = "type";
    public static final String ARG_SUBJECT_FBID = "subject_fbid";
    public static final String ARG_SUBJECT_NAME = "subject_name";
    public static final String ARG_TAG = "tag";

    /**
     * Filled by parseArguments; these stay null when arguments are absent, and mMatch also stays
     * null when the fbid is missing or has no stored match.
     */
    @Nullable String mSubjectFbid;
    @Nullable String mSubjectName;
    @Nullable String mRequestTag;
    @Nullable
    Match mMatch;

    /**
     * True only when arguments exist and include a non-null fbid.
     */
    boolean mValid   = false;
    boolean mConfirmed = false; // Only fire cancel if we haven't confirmed yet

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), this.getClass().getSimpleName());

        // Parsing in onCreate fills the fields before onCreateDialog reads mSubjectName.
        parseArguments();
    }

    /**
     * The origin is stored under ARG_TYPE; the fbid, name and tag go under their own keys.
     */
    public static ConfirmBlockFragment newInstance(String origin, String subjectFbid, String subjectName, String tag) {
        ConfirmBlockFragment fragment = new ConfirmBlockFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TYPE, origin);
        args.putString(ARG_SUBJECT_FBID, subjectFbid);
        args.putString(ARG_SUBJECT_NAME, subjectName);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);

        return fragment;
    }

    public void parseArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        mSubjectFbid = args.getString(ARG_SUBJECT_FBID);
        mSubjectName = args.getString(ARG_SUBJECT_NAME);

        // Without an fbid, the match and tag stay null, so confirming and cancelling both only
        // log.
        if (mSubjectFbid == null) {
            Timber.w("ConfirmBlockFragment requires a non-blank subject fbid");
            return;
        }

        mMatch = MatchQueryHandler.getMatchByFbid(mSubjectFbid);

        // The tag falls back to this class's simple name when the argument is absent.
        mRequestTag = args.getString(ARG_TAG, ConfirmBlockFragment.class.getSimpleName());
        mValid = true;
    }

    public boolean isValid() {
        return mValid;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Resources r = getResources();
        String message = r.getString(R.string.block);
        // The subject name fills the format placeholder in the block message.
        message = String.format(message, mSubjectName);
        String title = r.getString(R.string.block_title);

        builder.setMessage(message)
               .setTitle(title)
               .setPositiveButton(R.string.block_action, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       onConfirmBlock();
                   }
               })
               .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       onCancelBlock();
                   }
               })
               .setOnCancelListener(new DialogInterface.OnCancelListener() {
                   @Override
                   public void onCancel(DialogInterface dialogInterface) {
                       DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               onCancelBlock();
                           }
                       };
                   }
               });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!mConfirmed) {
            // Teardown before confirmation counts as a cancel, so subscribers still get
            // CancelDialog.
            onCancelBlock();
        }
    }

    public void onConfirmBlock() {
        // Both the match and the tag are needed to build the event; without them, nothing is
        // posted and mConfirmed stays false.
        if ((mMatch == null) || (mRequestTag == null)) {
            Timber.w("RequestTag and Match should never be null at this point");
            return;
        }

        Timber.v("Confirmed Block");

        mConfirmed = true;

        EventBus.getDefault().post(new BlockUserEvent(mMatch, mRequestTag));
    }

    public void onCancelBlock() {
        Timber.v("Canceled Block");

        // With no match, nothing is posted.
        if (mMatch == null) {
            Timber.w("Type and Match should never be null at this point");
            return;
        }

        // BatchFragment handles this event by rebuilding its card deck.
        EventBus.getDefault().post(new CancelDialog(0, "block"));
    }

}

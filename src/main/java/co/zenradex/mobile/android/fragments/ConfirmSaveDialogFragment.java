/*
 * Shows a save-or-discard confirmation alert, at most one at a time per FragmentManager, because
 * it is tagged with its class name and skipped when that tag is already present. The caller may
 * pass a title and message; when either is null, a string resource is used instead. Neither button
 * acts directly: save posts PictureBackPressEvent(true) and discard posts
 * PictureBackPressEvent(false) to the default EventBus, and whichever subscriber is registered
 * decides what to do.
 */
package co.zenradex.mobile.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.PictureBackPressEvent;

import de.greenrobot.event.EventBus;

public class ConfirmSaveDialogFragment extends SimpleDialogFragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    /**
     * Passes null for both texts, so the dialog falls back to the are_you_sure title and the
     * confirm_save_dialog_mesage message.
     */
    public static void show(@NonNull FragmentManager mManager) {
        show(mManager, null, null);
    }

    public static void show(@NonNull FragmentManager mManager,String title, String message) {
        // check if already showing
        Fragment prev = mManager.findFragmentByTag(ConfirmSaveDialogFragment.class.getName());
        // A fragment with this tag is already in the manager, so returning here keeps repeated
        // calls from stacking a second dialog.
        if (prev != null) {
            return;
        }

        Bundle args = new Bundle();
        // Keys are only stored when non-null, so a missing key lets the Bundle.getString defaults
        // in onCreateDialog apply.
        if (title != null)
            args.putString(ARG_TITLE, title);
        if (message != null)
            args.putString(ARG_MESSAGE, message);

        ConfirmSaveDialogFragment fragment = new ConfirmSaveDialogFragment();
        fragment.setArguments(args);
        fragment.show(mManager, ConfirmSaveDialogFragment.class.getName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        //set to standard values
        String title = getActivity().getString(R.string.are_you_sure);
        String message = getActivity().getString(R.string.confirm_save_dialog_mesage);

        //see if we have arguments sent to the dialog
        Bundle getArgs = getArguments();
        if (null != getArgs) {
            // Bundle.getString(key, default) returns the default when the key is absent or maps to
            // null, so show(manager) ends up with the resource texts.
            title = getArgs.getString(ARG_TITLE, title);
            message = getArgs.getString(ARG_MESSAGE,message);
        }

        String saveButton = getActivity().getString(R.string.save);
        String discardBackButton = getActivity().getString(R.string.discard);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(saveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Both buttons also dismiss the dialog, the usual AlertDialog behaviour,
                        // so subscribers only have to act on the boolean.
                        EventBus.getDefault().post(new PictureBackPressEvent(true));
                    }
                })
                .setNegativeButton(discardBackButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        EventBus.getDefault().post(new PictureBackPressEvent(false));
                    }
                });
        return builder.create();
    }

}

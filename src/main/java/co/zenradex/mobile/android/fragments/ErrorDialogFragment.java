/*
 * Builds a "no connection" alert with a custom layout and a caller-supplied message. It can have
 * an optional positive button, and a cancel button unless isForce is set. The back key cannot
 * dismiss it. Creation and display are split: newInstance returns null when a dialog with the
 * class-name tag already exists, and otherwise returns an unshown fragment that the caller passes
 * to show(manager) with that same tag. Button presses post ErrorDialogEvent(true/false) to the
 * default EventBus. onStart rebinds the positive button so it stays open after posting. When the
 * dialog is dismissed, the host activity is told if it implements onDismissListener.
 */
package co.zenradex.mobile.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.ErrorDialogEvent;

import de.greenrobot.event.EventBus;

public class ErrorDialogFragment extends SimpleDialogFragment {

    /**
     * Implemented by the host activity, not registered; onDismiss checks the activity's type at
     * dismissal time.
     */
    public interface onDismissListener {
        void onDialogDismissed();
    }

    public static final String ARG_MESSAGE = "ARG_MESSAGE";
    public static final String ARG_IS_HAS_BUTTONS = "ARG_IS_HAS_BUTTONS";
    public static final String ARG_POSITIVE_TEXT = "ARG_POSITIVE_TEXT";
    public static final String ARG_IS_FORCE = "ARG_IS_FORCE";

    /**
     * Convenience overload that always asks for buttons; it can also return null, so callers must
     * check before calling show.
     */
    @Nullable
    public static ErrorDialogFragment newInstance(@NonNull FragmentManager mManager, String message, String positiveText, boolean isForce) {
        return newInstance(mManager, message, true, positiveText, isForce);
    }

    @Nullable
    public static ErrorDialogFragment newInstance(@NonNull FragmentManager mManager, String message, boolean isHasButtons, String positiveText, boolean isForce) {
        // check if already showing
        Fragment prev = mManager.findFragmentByTag(ErrorDialogFragment.class.getName());
        // Same tag that show(manager) uses, so this detects a dialog already shown through this
        // class.
        if (prev != null) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_IS_HAS_BUTTONS, isHasButtons);
        args.putString(ARG_POSITIVE_TEXT, positiveText);
        args.putBoolean(ARG_IS_FORCE, isForce);

        ErrorDialogFragment fragment = new ErrorDialogFragment();
        // We set this to false so that pressing the back key does not cancel this dialog.
        // This dialog will be canceled from code only
        fragment.setCancelable(false);
        fragment.setArguments(args);
        return fragment;
    }

    public void show(FragmentManager mManager) {
        show(mManager, ErrorDialogFragment.class.getName());
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle getArgs = getArguments();
        // Arguments are read without a null check, so the fragment must come from newInstance; a
        // missing message or button text becomes "".
        String message = getArgs.getString(ARG_MESSAGE, "");
        boolean hasButtons = getArgs.getBoolean(ARG_IS_HAS_BUTTONS, false);
        String ok = getArgs.getString(ARG_POSITIVE_TEXT, "");
        // A missing flag reads as false, which means the cancel button is shown.
        boolean isForce = getArgs.getBoolean(ARG_IS_FORCE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_network, null))
        .setTitle(getActivity().getString(R.string.no_connection_detected))
        .setMessage(message);

        // Example: hasButtons false with isForce true gives a dialog with no buttons that back
        // cannot cancel, so only code can dismiss it.
        if (hasButtons)
            builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // post back to whoever is listening
                    EventBus.getDefault().post(new ErrorDialogEvent(true));
                }
            });

        // isForce removes the only way for the user to close the dialog without acting on the
        // error.
        if (!isForce)
            builder.setNegativeButton(getActivity().getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EventBus.getDefault().post(new ErrorDialogEvent(false));
                }
            });
        return builder.create();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog's buttons only exist after super.onStart has shown it, which is why the
        // rebinding happens here and not in onCreateDialog.
        final AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog != null) {
            Button buttonPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // A View listener replaces the AlertDialog's own click handling, so a positive press
            // posts ErrorDialogEvent(true) but no longer dismisses the dialog; it stays until code
            // dismisses it.
            buttonPositive.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // post back to whoever is listening
                    EventBus.getDefault().post(new ErrorDialogEvent(true));
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Guards against notifying a host the fragment is no longer attached to, such as during
        // teardown.
        if (getActivity() != null) {
            if (getActivity() instanceof onDismissListener && isAdded())
                ((onDismissListener)getActivity()).onDialogDismissed();
        }
        // The listener runs before the base dismissal, while getActivity is still valid.
        super.onDismiss(dialog);
    }

}

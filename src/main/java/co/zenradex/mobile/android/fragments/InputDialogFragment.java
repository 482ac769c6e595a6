/*
 * Text-input alert configured by a title and request code. Submitting posts
 * ConfirmDialogInputEvent with the code, title and typed text; cancelling posts CancelDialog with
 * the code and the class's simple name. Arguments are parsed in onCreate into fields that
 * onCreateDialog and both outcomes read. The mConfirmed and mCancelled flags let onDestroy post a
 * cancel when the dialog goes away with neither, except during a configuration change. The two
 * string-resource getters are public overridable hooks for the button label and prompt text.
 */
package co.zenradex.mobile.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.events.ConfirmDialogInputEvent;
import co.zenradex.mobile.android.events.hinge.CancelDialog;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class InputDialogFragment extends SimpleDialogFragment {

	public static final String ARG_TITLE = "title";
	public static final String ARG_REQUEST_CODE = "requestCode";

	EditText mInputPrompt;

	String mTitle;
	int mRequestCode;
    /**
     * mValid turns true once arguments were found; mConfirmed and mCancelled record which outcome
     * has already been posted.
     */
    boolean mValid = false, mConfirmed = false, mCancelled = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Timber.d("%s: %s", Breadcrumbs.getString(Breadcrumbs.Type.APP_EVENTS, Breadcrumbs.Name.CreateFragment), getClass().getSimpleName());

        // onCreate runs before onCreateDialog, so mTitle and mRequestCode are set by the time the
        // dialog is built.
        parseArguments();
	}

    public static InputDialogFragment newInstance(String title, int requestCode)
    {
        InputDialogFragment fragment = new InputDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    public void parseArguments()
    {
        Bundle getArgs = getArguments();
        if (getArgs != null)
        {
            mTitle = getArgs.getString(ARG_TITLE);
            // A missing request code reads as 0, indistinguishable from a caller that passed 0.
            mRequestCode = getArgs.getInt(ARG_REQUEST_CODE);
            mValid = true;
        }
    }

    /**
     * Subclasses override this, and getPromptTextStringResource, to relabel the dialog without
     * rebuilding it.
     */
    @StringRes
    public int getConfirmStringResource()
    {
        return R.string.dialog_confirm;
    }

    @StringRes
    public int getPromptTextStringResource()
    {
        return R.string.dialog_prompt_text;
    }

    public boolean isValid()
    {
        return mValid;
    }

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        Activity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_prompt, null);
        setupInputPrompt(activity, layout);

        String confirmStringResource = getResources().getString(getConfirmStringResource());
        builder.setView(layout)
                .setTitle(mTitle)
                .setPositiveButton(confirmStringResource, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onSubmitInputText();
                    }
                })
                .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        InputDialogFragment.this.onCancel();
                                    }
                                };
                            }
                }
                );
        Dialog dialog = builder.create();
        // Asks for the keyboard to show as soon as the dialog window takes focus, so the user can
        // type straight away.
        dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
	}

	@Override
	public void onDestroy()
	{
        super.onDestroy();
        Activity activity = getActivity();
        // During a rotation the fragment is recreated, so no cancel is posted; a null activity
        // counts as not changing.
        boolean changingConfigurations = activity != null && activity.isChangingConfigurations();
        // Example: if the dialog is destroyed with neither button having run, both flags are false
        // and a CancelDialog is posted here, so listeners still receive an outcome.
        if (!mConfirmed && !mCancelled && !changingConfigurations)
        {
            onCancel();
        }
	}

	// -------------------------------------------------------------------------
	//
	// Submission, cancelling
	//
	//
	public void onSubmitInputText()
	{
		// Nothing is posted and mConfirmed stays false when the EditText is missing or the
		// fragment is detached, so onDestroy will report a cancel instead.
		if (validInputText() && isAdded())
		{
			Timber.v("Submitted input text is valid");

			String text = mInputPrompt.getText().toString();
			EventBus.getDefault().post(new ConfirmDialogInputEvent(mRequestCode, mTitle, text));

			hideKeyboard();

            // Set after posting so that onDestroy does not post a second, cancelling outcome.
            mConfirmed = true;
		}
	}

	public void onCancel()
	{
        EventBus.getDefault().post(new CancelDialog(mRequestCode, getClass().getSimpleName()));
        // The event is posted on every call; only onDestroy checks this flag to avoid posting
        // again.
        mCancelled = true;
	}

	// -------------------------------------------------------------------------
	//
	// SimpleDialogFragment
	//
	//
	public void show(FragmentManager manager)
	{
		// Any fragment tagged "dialog" is removed first, so showing this replaces whatever dialog
		// used that shared tag.
		FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Adding to the back stack lets the back key pop the transaction and remove the dialog.
		ft.addToBackStack(null);

		// DialogFragment.show with a transaction adds the fragment under the tag and commits.
		show(ft, "dialog");
	}

	// -------------------------------------------------------------------------
	//
	// Text setup
	//
	//

	public boolean validInputText()
	{
        // Valid only means the field and its Editable exist; empty text passes, so "" is posted as
        // a real submission.
        boolean valid;

        if (mInputPrompt == null)
        {
            Timber.w("EditText is null, cannot get input text value");
            valid = false;
        }
        else
        {
            if (mInputPrompt.getText() == null)
            {
                Timber.w("Editable of EditText was null, could not get string value");
                valid = false;
            }
            else
            {
				valid = true;
            }
        }
        return valid;
	}

	public void setupInputPrompt(Activity activity, View layout)
	{
        TextView promptText = (TextView) layout.findViewById(R.id.dialog_input_prompt_text);
        promptText.setText(getResources().getString(getPromptTextStringResource()));

        // Until this runs mInputPrompt is null and validInputText rejects every submission.
        mInputPrompt = (EditText) layout.findViewById(R.id.dialog_input_edit_text);
	}

	// -------------------------------------------------------------------------
	//
	// Input
	//
	//
    public void hideKeyboard()
    {
        Activity activity = getActivity();
		// This changes the host activity's window, not the dialog's. It needs an attached
		// activity, which onSubmitInputText ensures by checking isAdded first.
		activity.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}

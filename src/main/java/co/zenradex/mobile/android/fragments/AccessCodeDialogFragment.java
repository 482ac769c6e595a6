package co.zenradex.mobile.android.fragments;

import android.support.annotation.StringRes;

import co.zenradex.mobile.android.R;

/**
 * Input dialog with the after party specific prompt and confirm text.
 *
 */
public class AccessCodeDialogFragment extends InputDialogFragment {

    /**
     * Only the two text resources are overridden; all other behaviour is inherited.
     */
    @Override
    @StringRes
    public int getPromptTextStringResource() {
        return R.string.after_party_dialog_prompt_text;
    }

    @Override
    @StringRes
    public int getConfirmStringResource() {
        return R.string.after_party_dialog_confirm;
    }
}

/*
 * Shows a dialog with a slider that picks an integer between mMin and mMax. The SeekBar itself
 * only runs from 0 to (mMax - mMin), so every conversion adds or subtracts mMin.
 * onCreateDialogView builds the dialog's views and reloads the persisted value. onProgressChanged
 * keeps the large value label in step with the bar. showDialog routes the positive button to
 * onClick, which persists the value as a decimal string, notifies the change listener and
 * dismisses the dialog.
 */
package co.zenradex.mobile.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A custom Preference used to create a slider (SeekBar) with min/max values.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    // Namespaces to read attributes
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    // Default values for the defaults
    private static final int DEFAULT_MIN_VALUE = 18;
    /**
     * These bounds stay in force until setMin or setMax is called; with them the bar's range is 0
     * to 47.
     */
    private static final int DEFAULT_MAX_VALUE = 65;

    // Attribute keys
    private static final String ATTR_KEY_DIALOG_MESSAGE = "dialogMessage";
    private static final String ATTR_KEY_TEXT = "text";

    // Views
    private SeekBar mSeekBar;
    private TextView mValueText;

    // Value
    private String mDialogMessage;
    private String mSuffix;
    private int mDefault;
    private int mMin = DEFAULT_MIN_VALUE;
    private int mMax = DEFAULT_MAX_VALUE;
    /**
     * Holds the absolute value (for example 30), not the bar position.
     */
    private int mValue = 0;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read parameters from attributes
        int dialogMessageResId = attrs.getAttributeResourceValue(ANDROID_NS, ATTR_KEY_DIALOG_MESSAGE, 0);
        if (dialogMessageResId == 0) {
            mDialogMessage = attrs.getAttributeValue(ANDROID_NS, ATTR_KEY_DIALOG_MESSAGE);
        } else {
            mDialogMessage = context.getString(dialogMessageResId);
        }

        // android:text is read the same way and becomes the suffix shown after the number; null
        // means no suffix.
        int textResId = attrs.getAttributeResourceValue(ANDROID_NS, ATTR_KEY_TEXT, 0);
        if (textResId == 0) {
            mSuffix = attrs.getAttributeValue(ANDROID_NS, ATTR_KEY_TEXT);
        } else {
            mSuffix = context.getString(textResId);
        }
    }

    /**
     * The bar's range is only set in onCreateDialogView, so a new maximum shows up the next time
     * the dialog view is built.
     */
    public void setMax(int max) {
        mMax = max;
    }

    public int getMax() {
        return mMax;
    }

    public void setMin(int min) {
        mMin = min;
    }

    public int getMin() {
        return mMin;
    }

    /**
     * Takes an absolute value and converts it to a bar position, so with min 18 a progress of 30
     * puts the bar at 12.
     */
    public void setProgress(int progress) {
        mValue = progress;
        if (mSeekBar != null) {
            // The seek bar position is offset by the minimum value
            mSeekBar.setProgress(progress - mMin);
        }
    }

    public int getProgress() {
        return mValue;
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);

        TextView splashText = new TextView(getContext());
        if (mDialogMessage != null) {
            splashText.setText(mDialogMessage);
        }
        layout.addView(splashText);

        mValueText = new TextView(getContext());
        mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
        mValueText.setTextSize(32);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(mValueText, params);

        mSeekBar = new SeekBar(getContext());
        mSeekBar.setOnSeekBarChangeListener(this);
        layout.addView(mSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The value is stored as a decimal string; Integer.valueOf throws NumberFormatException if
        // the stored text is not a number.
        if (shouldPersist()) {
            mValue = Integer.valueOf(getPersistedString(mDefault + ""));
        }

        // Example: min 18, max 65, value 30 gives a bar maximum of 47 and a position of 12.
        mSeekBar.setMax(mMax - mMin);
        mSeekBar.setProgress(mValue - mMin);

        return layout;
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // When restoring, the value comes from the persisted string; otherwise defaultValue is
        // cast to Integer, so it must be an Integer.
        if (restore) {
            mValue = shouldPersist() ? Integer.valueOf(getPersistedString(mDefault + "")) : 0;
        } else {
            mValue = (Integer) defaultValue;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Turns the bar position back into an absolute value, so position 12 with min 18 shows
        // "30", or "30 years" with suffix "years". Programmatic setProgress calls also refresh the
        // label, but only user drags change mValue.
        int newValue = mMin + value;
        if (fromTouch) {
            mValue = newValue;
        }
        String t = String.valueOf(newValue);
        mValueText.setText(mSuffix == null ? t : t.concat(" " + mSuffix));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);

        // The dialog's buttons can only be looked up after super.showDialog has shown it;
        // replacing the click listener sends positive clicks to onClick below.
        Button okButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Reads the live bar position rather than mValue. The value is persisted before listeners
        // are told, and the dialog is dismissed whatever callChangeListener returns.
        int newValue = mSeekBar.getProgress() + mMin;
        if (shouldPersist()) {
            persistString(newValue + "");
        }
        callChangeListener(newValue);
        getDialog().dismiss();
    }
}

/*
 * Lets the user edit a message passed in the launching intent's "message" extra, limits its length
 * with TextLengthFilter, and shows a live count of the characters remaining. Every text change
 * calls back into updateCounterLabel through the TextWatcher methods. Leaving by Up or Back goes
 * through doFinish, which returns the edited text as a RESULT_OK result only when it differs from
 * the message the activity started with.
 */
package co.zenradex.mobile.android.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.text.TextLengthFilter;

public class AboutMeActivity extends AuthorizedActivity implements TextWatcher {

    private static final int NEW_LINE_CHAR_LEN = 20;

    /**
     * MAX_TEXT_LENGTH is declared below, but it is a compile-time constant reached by qualified
     * name, so it already reads 300 here. The same limit and new-line length feed
     * updateCounterLabel, so the filter and the counter agree.
     */
    private static final InputFilter[] FILTERS = new InputFilter[] {
            new TextLengthFilter(AboutMeActivity.MAX_TEXT_LENGTH, NEW_LINE_CHAR_LEN)
    };
    private static final int HALF_TEXT_LENGTH = 150;
    private static final int MAX_TEXT_LENGTH = 300;
    protected TextView mCountTextView;
    /**
     * The message as it arrived, kept unchanged so doFinish can tell whether the user edited it.
     */
    private String mMessage;
    protected EditText mMessageEditText;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_me);

        final Intent intent = getIntent();
        // The activity closes at once when intentIsMissingExtras reports a problem; past this
        // point getExtras() is read without a null check.
        if (intentIsMissingExtras("About Me", intent)) {
            finish();
            return;
        }

        mMessage = intent.getExtras().getString("message");
        // A missing extra becomes an empty string, so the edit box and the comparison in doFinish
        // start from text rather than null.
        if (mMessage == null) {
            mMessage = "";
        }

        setUpActionBar();

        mCountTextView = (TextView) findViewById(R.id.textCount);
        toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        mMessageEditText = (EditText) findViewById(R.id.editText1);
        if (mMessageEditText != null) {
            // Text is set before the filters and the watcher are attached, so the initial message
            // is not cut by the length filter and does not fire onTextChanged; the counter is
            // refreshed by hand at the end of onCreate instead.
            mMessageEditText.setText(mMessage); // sets the original message at the beginning
            mMessageEditText.setFilters(FILTERS);
            mMessageEditText.addTextChangedListener(this);
        }
        setSupportActionBar(toolbar);
        updateCounterLabel();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isItemHandled = true;
        switch (item.getItemId()) {
            // Up behaves like Back: both go through doFinish, so an edited message is returned
            // either way.
            case android.R.id.home:
                doFinish();
                isItemHandled = false;
                break;
            default:
                // call super to handle the event on the fragments if necessary
                isItemHandled = super.onOptionsItemSelected(item);
        }
        return isItemHandled;
    }

    @Override
    public void onBackPressed() {
        doFinish();
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {
        // This method intentionally left blank.
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {

        updateCounterLabel();
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // This method intentionally left blank.
    }

    /**
     * Sets up the action bar the correct title text.
     */
    private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_about_me));
        }
    }

    /**
     * Updates the label that displays the number of characters remaining, counting new lines
     * the same way as {@link co.zenradex.mobile.android.utils.text.TextLengthFilter}, and turns
     * it red once fewer than half of the characters are left.
     */
    private void updateCounterLabel() {
        final Resources resources = getResources();
        // The remaining count is clamped at zero, so a measured length of 320 shows 0 rather than
        // -20.
        int numberOfCharactersLeft = Math.max(0, MAX_TEXT_LENGTH - Utils.getTextLength(
                mMessageEditText.getText().toString(), NEW_LINE_CHAR_LEN));

        mCountTextView.setText(resources.getQuantityString(R.plurals.num_char_left,
                numberOfCharactersLeft, numberOfCharactersLeft));

        // A measured length of 160 leaves 140, which is below 150, so the label turns red; a
        // length of 100 leaves 200 and the label stays grey.
        int labelColor = numberOfCharactersLeft < HALF_TEXT_LENGTH
                ? R.color.red : R.color.grey_text_light;
        mCountTextView.setTextColor(resources.getColor(labelColor));
    }

    /**
     * Returns the edited message to the caller if it changed, then finishes.
     */
    private void doFinish() {
        final String message = mMessageEditText.getText().toString();
        // When the text is unchanged no result is set, so the caller gets the platform default
        // RESULT_CANCELED.
        if (!StringUtils.equals(message, mMessage)) {
            final Intent intent = new Intent();
            intent.putExtra("message", message);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}

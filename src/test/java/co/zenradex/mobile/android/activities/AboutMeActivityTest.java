/*
 * Opens AboutMeActivity through Phone with an empty message, then checks its remaining-character
 * counter, the cut at the limit and the text it returns on Back.
 */
package co.zenradex.mobile.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.testing.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {

    @Test
    public void aboutMeIsCutAtThreeHundredCharactersWithNewLinesCountingTwenty() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutMeActivity.class).putExtra("message", "");
        Activity aboutMe = new Phone().open(intent);
        EditText text = (EditText) aboutMe.findViewById(R.id.editText1);
        TextView count = (TextView) aboutMe.findViewById(R.id.textCount);

        // "Hi\n" leaves 278 of 300: the two letters count one each and the newline twenty, so 300
        // - 2 - 20 = 278.
        text.setText("Hi\n");
        assertEquals("278 characters left", count.getText().toString());

        char[] more = new char[400];
        Arrays.fill(more, 'a');
        text.append(new String(more));
        // Of the 400 appended letters only 278 are kept, the budget left after "Hi\n", so the text
        // stops at 281 characters.
        assertEquals(3 + 278, text.getText().length());
        assertEquals("0 characters left", count.getText().toString());

        aboutMe.onBackPressed();
        // Back ends the screen with RESULT_OK and hands the cut text back under the "message"
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(aboutMe).getResultCode());
        assertEquals(text.getText().toString(), shadowOf(aboutMe).getResultIntent().getStringExtra("message"));
    }
}

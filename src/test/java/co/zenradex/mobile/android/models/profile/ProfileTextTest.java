/*
 * Parses one server result with Gson into Result, then checks two things: the display strings
 * built from its subject, and the values EditProfile offers after fixData. One test changes the
 * default Locale, and restoreLocale puts back the value captured when the instance was made.
 */
package co.zenradex.mobile.android.models.profile;

import static org.junit.Assert.assertEquals;

import co.zenradex.mobile.android.models.sync.EditProfile;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProfileTextTest {

    /**
     * The subject has a height label, two tags listed out of order and in mixed case, two schools
     * and one religion; profile_possible_values holds what the editor offers.
     */
    private static final String RESULT = "{\"subject\":{\"height\":{\"id\":70,\"label\":\"5' 10\\\"\"},"
            + "\"profile_info\":{\"tags\":[{\"id\":2,\"label\":\"hiking\"},{\"id\":1,\"label\":\"ART\"}]},"
            + "\"education\":[{\"school\":{\"name\":\"Pratt\"}},{\"school\":{\"name\":\"NYU\"}}],"
            + "\"religion\":[{\"id\":3,\"label\":\"Jewish\"}]},"
            + "\"profile_possible_values\":{\"tags\":[{\"id\":1,\"label\":\"art\"}],\"height\":[],\"religion\":[],"
            + "\"ethnicity\":[{\"id\":1,\"label\":\"Asian\"}],\"open_to\":[{\"id\":1,\"label\":\"long walks\"}]}}";

    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void profileSectionsReadAsTheyAreShown() {
        Result result = new Gson().fromJson(RESULT, Result.class);
        Subject subject = result.getUser();

        // The same label reads differently by locale: in the US only the label shows, while in the
        // UK centimetres are added. Five feet ten is 70 inches, and 70 × 2.54 = 177.8, shown as
        // 178.
        Locale.setDefault(Locale.US);
        assertEquals("5' 10\"", subject.getHeight().getLabelString());
        Locale.setDefault(Locale.UK);
        assertEquals("5' 10\" (178 cm)", subject.getHeight().getLabelString());

        // "hiking" and "ART" come back sorted and with only the first letter capitalised, giving
        // "Art, Hiking".
        assertEquals("Art, Hiking", subject.getProfile_info().getTagString());
        // Schools keep the order they have in the JSON.
        assertEquals("Pratt, NYU", subject.getEducationString());
        assertEquals("Jewish", subject.getReligionasString());
    }

    @Test
    public void theEditorOffersTheServersPossibleValues() {
        EditProfile editProfile = new EditProfile(new Gson().fromJson(RESULT, Result.class));
        // fixData runs before the lists below are read.
        editProfile.fixData();

        // "long walks" becomes "Long walks": only its first letter is raised.
        assertEquals("Long walks", editProfile.potentialOpenToValues.get(0).toString());
        assertEquals("Art", editProfile.tags.get(0).toString());
        assertEquals(1, editProfile.ethnicity.get(0).getId());
        // mCurrentTags holds the subject's two tags, while tags holds the one possible value.
        assertEquals(2, editProfile.mCurrentTags.size());
    }
}

package co.zenradex.mobile.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.StubServer;
import co.zenradex.mobile.android.events.hinge.RetrievedPlayerProfile;
import co.zenradex.mobile.android.models.PlayerProfile;
import co.zenradex.mobile.android.models.sync.EditProfile;
import co.zenradex.mobile.android.testing.Phone;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The profile editor, opened with the profile the user's own profile screen (SelfProfileFragment)
 * hands it, saving to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileEditorJobTest {

    private Phone mPhone;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.logIn("1001", "tok-anna");
        mPhone = new Phone();
    }

    @Test
    public void editedProfileSavesAndReadsBackChanged() throws Exception {
        Activity editor = openEditor();

        editor.findViewById(R.id.about_button).performClick();
        ShadowActivity.IntentForResult aboutMe = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<AboutMeActivity> about = Robolectric.buildActivity(AboutMeActivity.class, aboutMe.intent).setup();
        ((EditText) about.get().findViewById(R.id.editText1)).setText("Designer who climbs.");
        about.get().onBackPressed();
        shadowOf(editor).receiveResult(aboutMe.intent, shadowOf(about.get()).getResultCode(), shadowOf(about.get()).getResultIntent());

        editor.findViewById(R.id.tag_button).performClick();
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(tags).clickOnItem(2);
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((Spinner) editor.findViewById(R.id.height_spinner)).setSelection(3);
        mPhone.idle();

        editor.onBackPressed();
        runUntilFinished(editor);

        JSONObject stored = StubServer.state().getJSONObject("users").getJSONObject("1001").getJSONObject("profile");
        assertEquals("Designer who climbs.", stored.getString("about_me"));
        assertEquals("[2,3,4]", stored.getJSONArray("tags").toString());
        assertEquals(72, stored.getInt("height"));
        PlayerProfile readBack = playerProfile();
        assertEquals("Designer who climbs.", readBack.getResult().getUser().getProfile_info().getAboutMe());
        assertEquals(72, readBack.getResult().getUser().getHeight().getId());
    }

    @Test
    public void cancelledChoiceLeavesTheProfileAsItWas() throws Exception {
        String before = StubServer.state().getJSONObject("users").getJSONObject("1001").getJSONObject("profile").toString();
        Activity editor = openEditor();

        editor.findViewById(R.id.religion_button).performClick();
        AlertDialog religion = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(religion).clickOnItem(3);
        religion.cancel();
        editor.onBackPressed();
        runUntilFinished(editor);

        assertEquals(before, StubServer.state().getJSONObject("users").getJSONObject("1001").getJSONObject("profile").toString());
    }

    /**
     * Opens the editor with the profile SelfProfileFragment hands it (its EditProfile, as JSON) and
     * waits until the editor has loaded the player's profile.
     */
    private Activity openEditor() throws Exception {
        String json = new Gson().toJson(new EditProfile(playerProfile().getResult()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileEditorActivity.class).putExtra("json", json);
        Catcher loaded = new Catcher(ProfileEditorActivity.class.getSimpleName());
        EventBus.getDefault().register(loaded);
        Activity editor = mPhone.open(intent);
        await(loaded);
        return editor;
    }

    private void runUntilFinished(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            mPhone.step();
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the phone's clock runs on too
        }
        assertTrue("the editor did not close", activity.isFinishing());
    }

    private PlayerProfile playerProfile() throws Exception {
        Catcher catcher = new Catcher("ProfileEditorJobTest");
        EventBus.getDefault().register(catcher);
        HingeAPI.getInstance().getPlayerProfile(catcher.mTag);
        return await(catcher);
    }

    private PlayerProfile await(Catcher catcher) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (catcher.mProfile == null && System.currentTimeMillis() < end) {
            mPhone.idle();
            Thread.sleep(20);
        }
        EventBus.getDefault().unregister(catcher);
        assertNotNull(catcher.mProfile);
        return catcher.mProfile;
    }

    /** Catches the player profile the app retrieves for the given tag. */
    public static class Catcher {
        final String mTag;
        PlayerProfile mProfile;

        Catcher(String tag) {
            mTag = tag;
        }

        public void onEventMainThread(RetrievedPlayerProfile event) {
            if (mTag.equals(event.getTag()) && event.getSuccess()) {
                mProfile = event.getApiResponse();
            }
        }
    }
}

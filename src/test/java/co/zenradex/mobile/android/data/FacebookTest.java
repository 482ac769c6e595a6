/*
 * Checks that Facebook.onActivityResume, given a current token that lacks a required permission,
 * starts FacebookPermissionsActivity from the resumed activity and records one roadblock in
 * Permissions.
 */
package co.zenradex.mobile.android.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import co.zenradex.mobile.android.activities.FacebookPermissionsActivity;
import co.zenradex.mobile.android.utils.Permissions;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void aSignInWithoutARequiredPermissionMeetsThePermissionsScreen() {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // The token grants public_profile and user_photos, declines user_friends and expires a
        // minute from now, so it is still valid and only the declined permission can cause the
        // redirect.
        AccessToken.setCurrentAccessToken(new AccessToken("tok-anna", FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("public_profile", "user_photos"), Collections.singletonList("user_friends"),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 60000L), new Date()));

        Facebook.getInstance().onActivityResume(login);

        // Robolectric's activity shadow keeps the intent the activity started, and that intent
        // must name the permissions screen.
        assertEquals(FacebookPermissionsActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Permissions.getRoadblockCount());
    }
}

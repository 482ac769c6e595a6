/*
 * Stores a user parsed from UserData with PlayerInfoQueryHandler and updates its match count. It
 * then checks the stored fbid, the two flags and both counts. No event wait is used, so each write
 * is read right after it is made.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.zenradex.mobile.android.App;
import co.zenradex.mobile.android.data.model.PlayerInfo;
import co.zenradex.mobile.android.models.UserData;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class) // App.onCreate readies Environment and the Facebook SDK
public class PlayerInfoQueryHandlerTest {

    @Before
    public void setUp() {
        Db.open();
    }

    @Test
    public void theUserIsStoredAndItsCountsUpdated() {
        UserData userData = new Gson().fromJson("{\"user\":{\"fbid\":\"p1\",\"play_mode\":\"R\"},\"feature\":{},"
                + "\"potential_matches\":{\"unlocked_potentials_count\":4,\"potentials_pool_status\":\"AVAILABLE\"}}",
                UserData.class);
        PlayerInfoQueryHandler.insertOrUpdateUser(userData, true);
        // Storing the same user a second time, now with false, must still leave the player
        // readable with the values checked below.
        PlayerInfoQueryHandler.insertOrUpdateUser(userData, false);
        PlayerInfoQueryHandler.updateMatchCount(3);

        PlayerInfo player = PlayerInfoQueryHandler.getData();
        assertEquals("p1", player.fbid);
        assertTrue(player.isActive() && player.isFirstPlay());
        // The potential count 4 comes from unlocked_potentials_count in the JSON, and the match
        // count 3 comes from updateMatchCount.
        assertEquals(4L, PlayerInfoQueryHandler.getPlayerPotentialCount());
        assertEquals(3L, PlayerInfoQueryHandler.getPlayerMatchCount());
    }
}

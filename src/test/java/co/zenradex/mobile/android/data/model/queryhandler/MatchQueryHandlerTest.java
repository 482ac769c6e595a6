/*
 * Inserts two matches, waits for MatchesUpdatedEvent, and reads them through a cursor adapter over
 * getQueriableNonBlockedMatches. After one match is blocked and the adapter requeries, only the
 * other remains. The static match helper builds a Match from JSON, and
 * MatchSubjectQueryHandlerTest uses it as well.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import co.zenradex.mobile.android.App;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.events.push.MatchesUpdatedEvent;
import co.zenradex.mobile.android.ui.match.CursorSwipeAdapter;

import com.google.gson.Gson;
import com.malinskiy.superrecyclerview.swipe.BaseSwipeAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class) // App.onCreate readies Environment and the Facebook SDK
public class MatchQueryHandlerTest {
    /**
     * Set when MatchesUpdatedEvent arrives. The test waits for it before reading.
     */
    private boolean mUpdated;

    @Rule
    public final TestRule mDb = Db.openFor(this);

    public void onEvent(MatchesUpdatedEvent event) {
        mUpdated = true;
    }

    @Test
    public void insertedMatchesAreListedLatestFirstUntilBlocked() throws Exception {
        MatchQueryHandler.insertMatches(Arrays.asList(match("m1", "f1", 100), match("m2", "f2", 200)));
        Db.idleUntil(() -> mUpdated);

        CursorSwipeAdapter<Match, BaseSwipeAdapter.BaseSwipeableViewHolder> list = listOf();
        assertEquals(2, list.getItemCount());
        // m2 has match_date 200 and m1 has 100, so the latest-first order puts m2 at position 0.
        assertEquals("m2", list.getCursorItem(0).getId());
        assertEquals("Dee", list.getCursorItem(0).getSubject().first_name);

        MatchQueryHandler.blockMatch(MatchQueryHandler.getMatch("m2"));
        // Runs the query again so the adapter's count and items reflect the block.
        list.requery();
        assertEquals(1, list.getItemCount());
        assertEquals("m1", list.getCursorItem(0).getId());
        // getMatchIfNotBlocked returns null for a blocked match.
        assertNull(MatchQueryHandler.getMatchIfNotBlocked("m2"));
    }

    static Match match(String id, String fbid, long matchDate) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"match_date\":" + matchDate + ",\"subject\":{\"fbid\":\""
                + fbid + "\",\"first_name\":\"Dee\",\"main_picture\":{\"source\":\"https://pic/" + fbid
                + "\",\"picture\":\"https://pic/" + fbid + "\"}}}", Match.class);
    }

    /** The match list as MatchFragment pages it: a cursor adapter over the non-blocked matches. */
    private static CursorSwipeAdapter<Match, BaseSwipeAdapter.BaseSwipeableViewHolder> listOf() {
        // Binding and view creation do nothing here because the test only reads getItemCount and
        // getCursorItem and never lays out rows.
        return new CursorSwipeAdapter<Match, BaseSwipeAdapter.BaseSwipeableViewHolder>(
                RuntimeEnvironment.getApplication(), MatchQueryHandler.getQueriableNonBlockedMatches()) {
            @Override
            public void onBindViewHolder(BaseSwipeAdapter.BaseSwipeableViewHolder holder, Match data, int position) {
            }

            @Override
            public BaseSwipeAdapter.BaseSwipeableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }
        };
    }
}

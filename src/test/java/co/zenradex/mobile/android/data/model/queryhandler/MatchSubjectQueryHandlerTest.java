/*
 * Checks that inserting a match also stores its subject, which can then be found by fbid with its
 * name and main picture. It also checks that the match itself can be looked up by that fbid.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.zenradex.mobile.android.data.model.MatchSubject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchSubjectQueryHandlerTest {

    @Before
    public void setUp() {
        Db.open();
    }

    @Test
    public void aSavedMatchsSubjectIsFoundByFbidWithItsPicture() {
        // Read back at once with no event wait, so this relies on insertMatch having written
        // before it returns.
        MatchQueryHandler.insertMatch(MatchQueryHandlerTest.match("m1", "f1", 100), true);

        MatchSubject subject = MatchSubjectQueryHandler.getMatchSubject("f1");
        assertEquals("Dee", subject.getName());
        assertEquals("https://pic/f1", subject.getMainPictureUrl());
        assertEquals("m1", MatchQueryHandler.getMatchByFbid("f1").getId());
        // An fbid with no saved match gives null.
        assertNull(MatchSubjectQueryHandler.getMatchSubject("f2"));
    }
}

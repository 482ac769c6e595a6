/*
 * Event that carries a single Match, stored as given with no null check.
 */
package co.zenradex.mobile.android.events.hinge;

import co.zenradex.mobile.android.data.model.Match;

public class StartChatView {
    private Match mMatch;

    public StartChatView(Match match) {
        this.mMatch = match;
    }

    public Match getMatch() {
        return mMatch;
    }
}

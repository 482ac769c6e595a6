/*
 * Takes the unread count from MatchQueryHandler once at construction, so getUnreadCount returns
 * that snapshot even if the count later changes.
 */
package co.zenradex.mobile.android.events;

import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;

public class UnreadChanged {
    private int mUnreadMatches;

    public UnreadChanged() {
        mUnreadMatches = MatchQueryHandler.getUnreadCount();
    }

    public int getUnreadCount() {
        return mUnreadMatches;
    }
}

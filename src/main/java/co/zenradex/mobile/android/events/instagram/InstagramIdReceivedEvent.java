/*
 * Event carrying an Instagram id string, stored as given.
 */
package co.zenradex.mobile.android.events.instagram;

public class InstagramIdReceivedEvent {
    private String mId;

    public InstagramIdReceivedEvent(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }
}

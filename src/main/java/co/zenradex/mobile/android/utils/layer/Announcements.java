/*
 * Deletes every announcement returned by Messages.getAllAnnouncements using ALL_PARTICIPANTS mode,
 * but only while the shared LayerClient exists and is authenticated.
 */
package co.zenradex.mobile.android.utils.layer;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.messaging.Announcement;

import java.util.List;

import timber.log.Timber;

public class Announcements {

    public static void deleteAll() {
        LayerClient client = LayerClientManager.getInstance().getLayerClient();
        // The early return keeps the lookup and deletes off a client that is missing or not yet
        // authenticated.
        if (client == null || !client.isAuthenticated()) return;

        List<Announcement> announcements = Messages.getAllAnnouncements();
        Timber.v("Found %s announcements to delete", announcements.size());
        for (Announcement announcement : announcements) {
            announcement.delete(LayerClient.DeletionMode.ALL_PARTICIPANTS);
            Timber.v("Deleted announcement %s", announcement);
        }
    }

}

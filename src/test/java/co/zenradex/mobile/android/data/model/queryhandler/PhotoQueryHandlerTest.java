/*
 * Saves three photos for subject s1 with savePhotos and waits for PersistedSubjectPhotosEvent. It
 * checks the read-back order by priority, the lookup by id and category, and that another subject
 * has no photos.
 */
package co.zenradex.mobile.android.data.model.queryhandler;

import static org.junit.Assert.assertEquals;

import co.zenradex.mobile.android.data.model.Photo;
import co.zenradex.mobile.android.events.PersistedSubjectPhotosEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoQueryHandlerTest {
    /**
     * Holds the last event received. Non-null means the save has finished.
     */
    private PersistedSubjectPhotosEvent mPersisted;

    @Rule
    public final TestRule mDb = Db.openFor(this);

    public void onEvent(PersistedSubjectPhotosEvent event) {
        mPersisted = event;
    }

    @Test
    public void savedPhotosAreReadBackBySubjectInPriorityOrder() throws Exception {
        PhotoQueryHandler.savePhotos("s1", Arrays.asList(
                photo("a", 2, Photo.Category.SOURCE), photo("b", 1, Photo.Category.SOURCE),
                photo("b", 1, Photo.Category.THUMBNAIL)));
        Db.idleUntil(() -> mPersisted != null);

        List<Photo> photos = PhotoQueryHandler.getBySubjectId("s1");
        assertEquals(3, photos.size());
        // Order is ascending priority: both b rows have priority 1 and come before a, which has 2,
        // so b is first and a is third.
        assertEquals("b", photos.get(0).getId());
        assertEquals("a", photos.get(2).getId());
        assertEquals("https://img/b/0",
                PhotoQueryHandler.getByPhotoIdAndCategory("b", "0").getUrl());
        assertEquals(0, PhotoQueryHandler.getBySubjectId("s2").size());
    }

    /**
     * Each URL ends with the photo id and its category index, so any lookup result can be checked
     * by its URL.
     */
    private static Photo photo(String id, int priority, Photo.Category category) {
        Photo photo = new Photo();
        photo.setId(id);
        photo.setSubjectId("s1");
        photo.setUrl("https://img/" + id + "/" + category.getIndex());
        photo.setPriority(priority);
        photo.setCategory(category);
        return photo;
    }
}

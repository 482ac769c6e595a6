/*
 * Checks that Photo equality and hashing follow source and size: a copy with another id is equal
 * and hashes the same, while a different source, or width and height swapped, makes photos
 * unequal.
 */
package co.zenradex.mobile.android.models.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Test
    public void photosOfTheSameSourceAndSizeAreEqual() {
        Photo photo = new Photo("10", 720, 960, "https://cdn/p_10_n.jpg", "https://cdn/s_10_n.jpg", Collections.<Image>emptyList());
        Photo copy = new Photo(photo);
        copy.setId("other");
        assertEquals(photo, copy);
        assertEquals(photo.hashCode(), copy.hashCode());

        copy.setSource("https://cdn/p_11_n.jpg");
        assertNotEquals(photo, copy);
        // Width and height are swapped, 960 by 720 instead of 720 by 960, with the same id and
        // source.
        Photo swapped = new Photo("10", 960, 720, "https://cdn/p_10_n.jpg", null, null);
        assertNotEquals(photo, swapped);
    }
}

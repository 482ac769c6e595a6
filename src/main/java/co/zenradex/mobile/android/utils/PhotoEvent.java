package co.zenradex.mobile.android.utils;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.models.profile.Photo;

import java.util.List;

/**
 * {@link de.greenrobot.event.EventBus} event for Photo changes
 */
public class PhotoEvent {
    // Photos for this event
    @NonNull private final List<Photo> mPhotos;

    /**
     * The list is stored as given, not copied. Later changes by the caller are visible to
     * subscribers.
     */
    public PhotoEvent(@NonNull List<Photo> photos) {
        mPhotos = photos;
    }

    /**
     * Retrieve the {@link Photo}
     *
     * @return Photos
     */
    @NonNull
    public List<Photo> getPhotos() {
        return mPhotos;
    }
}

/*
 * Pairs a subject id with a list of Photo models. Both are kept by reference exactly as passed to
 * the constructor and are returned unchanged by the getters.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.Photo;

import java.util.List;

public class PersistedSubjectPhotosEvent {

    private String mSubjectId;
    private List<Photo> mPhotos;

    public PersistedSubjectPhotosEvent(@NonNull String subjectId, @NonNull List<Photo> photos) {
        mSubjectId = subjectId;
        mPhotos = photos;
    }

    public String getSubjectId() {
        return mSubjectId;
    }

    public List<Photo> getPhotos() {
        return mPhotos;
    }
}

/*
 * Row model for the MainPictures table, where getUrl returns the source column and _id stays
 * package-private for the adapter.
 */
package co.zenradex.mobile.android.data.model;

import android.support.annotation.Nullable;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class MainPicture extends BaseModel {

    public String source;
    public String picture;
    long _id;

    @Nullable
    public String getUrl() {
        return source;
    }
}

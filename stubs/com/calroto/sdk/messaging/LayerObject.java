package com.calroto.sdk.messaging;

import android.net.Uri;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.query.Queryable;

/**
 * Stand-in for the chat SDK's LayerObject: a stored object seen through one client. Written for this app.
 * Two objects with the same id are equal, whichever client they are seen through.
 */
public abstract class LayerObject implements Queryable {
    public enum Type {
        CONVERSATION,
        MESSAGE,
        MESSAGE_PART,
        ANNOUNCEMENT
    }

    protected final LayerClient mClient;
    protected Uri mId;

    protected LayerObject(LayerClient client, Uri id) {
        mClient = client;
        mId = id;
    }

    public abstract Type getType();

    /** This object as seen through another client (sharing its state); a snapshot copies the changing state. */
    public abstract LayerObject viewFor(LayerClient client, boolean snapshot);

    @Override
    public Uri getId() {
        return mId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LayerObject && mId != null && mId.equals(((LayerObject) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? System.identityHashCode(this) : mId.hashCode();
    }

    @Override
    public String toString() {
        return getType() + " " + mId;
    }
}

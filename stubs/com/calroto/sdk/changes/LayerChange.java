package com.calroto.sdk.changes;

import com.calroto.sdk.messaging.LayerObject;

/**
 * Stand-in for the chat SDK's LayerChange: one insert, update or delete of a stored object. Written for this app.
 */
public class LayerChange {
    public enum Type {
        INSERT,
        UPDATE,
        DELETE
    }

    private final Type mChangeType;
    private final LayerObject mObject;

    public LayerChange(Type changeType, LayerObject object) {
        mChangeType = changeType;
        mObject = object;
    }

    public Type getChangeType() {
        return mChangeType;
    }

    public LayerObject.Type getObjectType() {
        return mObject.getType();
    }

    public LayerObject getObject() {
        return mObject;
    }
}

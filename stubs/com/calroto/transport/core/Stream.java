package com.calroto.transport.core;

import java.util.Set;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * A conversation as the transport knows it.
 */
public class Stream {
    private final Long id;
    private final Long remoteId;
    private final Set<String> members;
    private final Long metadataDate;

    public Stream(Long id, Long remoteId, Set<String> members, Long metadataDate) {
        this.id = id;
        this.remoteId = remoteId;
        this.members = members;
        this.metadataDate = metadataDate;
    }

    public Long getId() {
        return id;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public Set<String> getMembers() {
        return members;
    }

    public boolean hasMetadataDate() {
        return metadataDate != null;
    }

    public long getMetadataDate() {
        return metadataDate;
    }
}

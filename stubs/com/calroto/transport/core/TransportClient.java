package com.calroto.transport.core;

import com.calroto.sdk.internal.messaging.models.RemoteKeyedValueImpl;

import java.util.List;

/**
 * Stand-in for part of the chat SDK that the first commit's com/calroto files use: written for this app from those callers.
 * The calls the sync tasks make to the chat service.
 */
public interface TransportClient {
    Stream createStream(Stream stream) throws Exception;

    void deleteStream(Stream stream) throws Exception;

    List<Event> getEvents(int count) throws Exception;

    Long getStreamMetadata(Stream stream, Long since) throws Exception;

    List<Stream> getStreams() throws Exception;

    void patchStreamMetadata(Stream stream, List<RemoteKeyedValueImpl> patches, Long metadataDate) throws Exception;

    void postEvents(List<Event> events) throws Exception;
}

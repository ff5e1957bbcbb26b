package com.jalteria.diskcache;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Holds an open stream for each value of one entry. close() closes all of them and ignores errors.
 */
public final class Snapshot implements Closeable {
    final DiskLruCache cache;
    private final InputStream[] inputStreams;
    private final String key;
    private final long sequenceNumber;

    Snapshot(DiskLruCache diskLruCache, String key2, long sequenceNumber2, InputStream[] inputStreams2) {
        this.cache = diskLruCache;
        this.key = key2;
        this.sequenceNumber = sequenceNumber2;
        this.inputStreams = inputStreams2;
    }

    /**
     * Returns the stored stream itself, so reads through it advance the snapshot's stream. An
     * index out of range throws.
     */
    public InputStream getInputStream(int index) {
        return this.inputStreams[index];
    }

    @Override
    public void close() {
        for (InputStream in : this.inputStreams) {
            DiskLruCache.closeQuietly(in);
        }
    }
}

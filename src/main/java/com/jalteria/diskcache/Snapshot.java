/*
 * Read view of one cache entry, holding an open input stream per value index. Callers read values
 * through getInputStream and must close the snapshot to release every stream.
 */
package com.jalteria.diskcache;

import java.io.Closeable;
import java.io.InputStream;

public final class Snapshot implements Closeable {
    final DiskLruCache cache;
    private final InputStream[] inputStreams;
    private final String key;
    private final long sequenceNumber;

    Snapshot(DiskLruCache cache, String key, long sequenceNumber, InputStream[] inputStreams) {
        this.cache = cache;
        this.key = key;
        this.sequenceNumber = sequenceNumber;
        this.inputStreams = inputStreams;
    }

    public InputStream getInputStream(int index) {
        // An index outside the stream array throws ArrayIndexOutOfBoundsException.
        return this.inputStreams[index];
    }

    @Override
    public void close() {
        for (InputStream in : this.inputStreams) {
            DiskLruCache.closeQuietly(in);
        }
    }
}

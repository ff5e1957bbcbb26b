/*
 * Cleanup job for a DiskLruCache. While holding the cache's lock, and only when its journal writer
 * is non-null, it trims the cache to size. If the cache reports that a journal rebuild is
 * required, it rebuilds the journal and resets the redundant-operation count to zero.
 */
package com.jalteria.diskcache;

import java.io.IOException;
import java.util.concurrent.Callable;

class CleanupCallable implements Callable<Void> {
    final DiskLruCache cache;

    CleanupCallable(DiskLruCache cache) {
        this.cache = cache;
    }

    public Void performCleanup() throws IOException {
        synchronized (cache) {
            if (cache.journalWriter != null) {
                cache.trimToSize();
                if (cache.journalRebuildRequired()) {
                    cache.rebuildJournal();
                    cache.redundantOpCount = 0;
                }
            }
        }
        return null;
    }

    @Override
    public Void call() throws IOException {
        return performCleanup();
    }
}

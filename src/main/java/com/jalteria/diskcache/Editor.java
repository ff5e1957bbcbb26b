/*
 * Write handle for one cache entry: each value index gets an output stream onto that entry's dirty
 * .tmp file. commit or abort then passes the outcome to DiskLruCache.completeEdit. Write failures
 * are not thrown to the caller; the wrapping stream records them in hasErrors.
 */
package com.jalteria.diskcache;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Editor {
    final DiskLruCache cache;
    final Entry entry;
    boolean hasErrors;

    Editor(DiskLruCache cache, Entry entry) {
        this.cache = cache;
        this.entry = entry;
    }

    public OutputStream newOutputStream(int index) throws FileNotFoundException {
        FaultTolerantOutputStream faultTolerantOutputStream;
        synchronized (this.cache) {
            // Only the entry's current editor may open streams; any other editor gets an
            // IllegalStateException.
            if (this.entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            faultTolerantOutputStream = new FaultTolerantOutputStream(this, new FileOutputStream(this.entry.getDirtyFile(index)));
        }
        return faultTolerantOutputStream;
    }

    public void commit() throws IOException {
        // If any write, flush or close failed, the edit is completed as unsuccessful and the key
        // is removed from the cache.
        if (this.hasErrors) {
            DiskLruCache.completeEdit(this.cache, this, false);
            this.cache.remove(this.entry.key);
            return;
        }
        DiskLruCache.completeEdit(this.cache, this, true);
    }

    public void abort() throws IOException {
        DiskLruCache.completeEdit(this.cache, this, false);
    }
}

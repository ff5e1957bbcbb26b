/*
 * Per-key record in a DiskLruCache. It holds one length per value, whether the entry is readable,
 * its active editor and a sequence number. Value index i maps to the file key.i (clean) or
 * key.i.tmp (dirty) in the cache directory.
 */
package com.jalteria.diskcache;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class Entry {
    boolean readable;
    final DiskLruCache cache;
    Editor currentEditor;
    final String key;
    final long[] lengths;
    long sequenceNumber;

    Entry(DiskLruCache cache, String key) {
        this.cache = cache;
        this.key = key;
        this.lengths = new long[cache.valueCount];
    }

    /**
     * Fills lengths from journal fields. The count must equal valueCount and each field must parse
     * as a long, or an IOException naming the line is thrown. With valueCount 2, ["12","340"]
     * stores 12 and 340, while ["12"] or ["12","x"] fails.
     */
    void setLengths(String[] strings) throws IOException {
        if (strings.length != this.cache.valueCount) {
            throw invalidLengthsError(strings);
        }
        int i = 0;
        try {
            while (i < strings.length) {
                this.lengths[i] = Long.parseLong(strings[i]);
                i++;
            }
        } catch (NumberFormatException e) {
            throw invalidLengthsError(strings);
        }
    }

    private IOException invalidLengthsError(String[] strings) throws IOException {
        throw new IOException("unexpected journal line: " + Arrays.toString(strings));
    }

    public File getCleanFile(int i) {
        String fileName = this.key + "." + i;
        return new File(this.cache.directory, fileName);
    }

    /**
     * Puts a space before each length, so lengths 12 and 340 give " 12 340".
     */
    public String getLengthsString() {
        StringBuilder result = new StringBuilder();
        for (long size : this.lengths) {
            result.append(' ').append(size);
        }
        return result.toString();
    }

    public File getDirtyFile(int i) {
        return new File(this.cache.directory, this.key + "." + i + ".tmp");
    }
}

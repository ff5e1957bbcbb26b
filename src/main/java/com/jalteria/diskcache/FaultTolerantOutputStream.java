/*
 * Output stream that Editor hands out; write, flush and close never throw. Each IOException from
 * the wrapped file stream is caught and sets the editor's hasErrors flag. That flag makes
 * Editor.commit discard the edit and remove the key.
 */
package com.jalteria.diskcache;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class FaultTolerantOutputStream extends FilterOutputStream {
    final Editor editor;

    FaultTolerantOutputStream(Editor editor, OutputStream out) {
        super(out);
        this.editor = editor;
    }

    @Override
    public void write(int oneByte) {
        try {
            this.out.write(oneByte);
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    /**
     * Passes the whole range to the wrapped stream in one call, where FilterOutputStream's own
     * version would write it one byte at a time.
     */
    @Override
    public void write(byte[] buffer, int offset, int length) {
        try {
            this.out.write(buffer, offset, length);
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    @Override
    public void close() {
        try {
            this.out.close();
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }

    @Override
    public void flush() {
        try {
            this.out.flush();
        } catch (IOException e) {
            this.editor.hasErrors = true;
        }
    }
}

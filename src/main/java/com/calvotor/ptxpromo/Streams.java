package com.calvotor.ptxpromo;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for the downloads.
 */
public class Streams {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies everything left in input to output and flushes output. Neither stream is closed. Read
     * and write errors are thrown, so a broken download is never taken for a complete file.
     */
    public static void copyContent(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = input.read(buffer)) != -1)
            output.write(buffer, 0, read);
        output.flush();
    }

    /**
     * Closes the stream if not null, ignoring any error, so it is safe in finally blocks and on a
     * stream that is already closed.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            // Nothing useful to do once the stream is being discarded.
        }
    }
}

package com.calvotor.ptxpromo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers.
 */
public class PTXUtils {

    /**
     * Reads the whole file as UTF-8 text. Throws IOException when the file is missing or cannot be
     * read; the callers catch it.
     */
    public static String getAllText(File file) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Streams.copyContent(in, out);
            return out.toString("UTF-8");
        } finally {
            Streams.closeStream(in);
        }
    }
}

package com.android.gallery3d.common;

import java.io.Closeable;
import java.io.IOException;

/** Small helpers of the launcher tree. */
public class Utils {

    /** Closes c, ignoring a null and any IOException. */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do: the stream is dropped either way
        }
    }
}

// Stand-in for the com.library.io stream helpers (not served by any registry): a working stream copy.
package com.library.io.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private StreamUtils() {
    }

    /**
     * Copies everything from in to out, then closes both. A null buffer means a new 8 KiB one.
     * Returns the number of bytes copied.
     */
    public static long copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        if (buffer == null || buffer.length == 0) {
            buffer = new byte[DEFAULT_BUFFER_SIZE];
        }
        long total = 0;
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
            out.flush();
        } finally {
            try {
                in.close();
            } finally {
                out.close();
            }
        }
        return total;
    }
}

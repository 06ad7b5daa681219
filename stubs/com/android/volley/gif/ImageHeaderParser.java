/*
 * Stand-in for the GIF library's ImageHeaderParser: tells the kind of a picture from its first bytes
 * (GIF "GIF8", JPEG FF D8 FF, PNG 89 "PNG"); anything else is UNKNOWN. Reads at most 4 bytes of the stream.
 */
package com.android.volley.gif;

import java.io.IOException;
import java.io.InputStream;

public class ImageHeaderParser {

    public enum ImageType {
        GIF, JPEG, PNG, UNKNOWN
    }

    private final InputStream is;

    public ImageHeaderParser(InputStream is) {
        this.is = is;
    }

    public ImageType getType() throws IOException {
        byte[] head = new byte[4];
        int n = 0;
        int read;
        while (n < head.length && (read = is.read(head, n, head.length - n)) != -1) {
            n += read;
        }
        if (n >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return ImageType.GIF;
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF) {
            return ImageType.JPEG;
        }
        if (n >= 4 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return ImageType.PNG;
        }
        return ImageType.UNKNOWN;
    }
}

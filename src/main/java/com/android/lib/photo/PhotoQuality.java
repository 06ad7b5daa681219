package com.android.lib.photo;

/**
 * Size and JPEG quality of the copies PhotoProxy makes of a picked photo: LOW for the returned "thumb1" copy,
 * MEDIUM for the "thumb2" copy, HIGH for the small system-cropped portrait.
 */
public enum PhotoQuality {
    /**
     * Arguments are (longest side in pixels, JPEG quality 0-100); both grow from LOW to HIGH.
     */
    LOW(640, 70), MEDIUM(1000, 80), HIGH(1280, 90);

    private final int maxDimension;
    private final int jpegQuality;

    PhotoQuality(int maxDimension, int jpegQuality) {
        this.maxDimension = maxDimension;
        this.jpegQuality = jpegQuality;
    }

    /**
     * The longest side after resizing, in pixels.
     */
    public int getMaxDimension() {
        return maxDimension;
    }

    /**
     * The quality given to Bitmap.compress, 0-100.
     */
    public int getJpegQuality() {
        return jpegQuality;
    }
}

package com.zenvivel.hgame.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils  {

	
	/**
	 * Decodes a file scaled down toward reqWidth x reqHeight; a side of 0 or less means that side
	 * is not constrained.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode: only outWidth/outHeight are filled and no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Stays null if both decode attempts run out of memory or the file cannot be decoded.
		Bitmap bmp = null;
		try {
            bmp = BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Retry the decode once
            try {
                bmp = BitmapFactory.decodeFile(filename, options);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
            }
        }
		return bmp;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The factor is raised only when a positive requested side is exceeded; otherwise it stays
		// 1.
		if (height > reqHeight && reqHeight > 0 || width > reqWidth && reqWidth > 0) {
			// Calculate ratios of height and width to requested height and
			// width
			if (reqHeight > 0 && reqWidth > 0) {
				final int heightRatio = Math.round((float) height / (float) reqHeight);
				final int widthRatio = Math.round((float) width / (float) reqWidth);

				// Watch out the aspect ratio!
				if (heightRatio < widthRatio) {
					inSampleSize = heightRatio;
				} else {
					inSampleSize = widthRatio;
				}
			} else if (reqHeight > 0) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else if (reqWidth > 0) {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
			
			// Cap the decoded pixel count at twice the requested area. When either requested side
			// is 0 the cap is 0 and the loop below is skipped.
			float maxTotalPixels = reqWidth * reqHeight * 2;
            
            // With reqWidth 100, reqHeight 100 and a 1000x400 image, inSampleSize starts at 4 and
            // the decoded size would be 250x100 = 25000 pixels. That is over the 20000 cap, so the
            // loop raises the factor to 5 (200x80 = 16000 pixels).
            float totalPixels = (float) (width * height) / (inSampleSize * inSampleSize);

            while (totalPixels > maxTotalPixels && maxTotalPixels > 0) {
                inSampleSize++;

                totalPixels = (float) (width * height) / (inSampleSize * inSampleSize);
            }
		}
		return inSampleSize;
	}
}

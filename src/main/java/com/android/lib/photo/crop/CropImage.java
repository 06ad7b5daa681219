/*
 * Runs as a short-lived screen that shows a non-cancelable progress dialog while an AsyncTask
 * decodes the file, works out the centred crop and writes it back over the same path. The output
 * is PNG when the decoder reported image/png and JPEG otherwise, both at quality 90. onPostExecute
 * runs on the UI thread, where it dismisses the dialog, sets the result and finishes the screen.
 */
package com.android.lib.photo.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.lib.base.BaseAndroidActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at the "image-path" extra to the largest centred part of the aspect "aspectX":"aspectY"
 * (the whole picture when either is missing or 0), writes it back to the same file and returns RESULT_OK with
 * "image-path"; RESULT_CANCELED when the picture can't be read or written.
 */
public class CropImage extends BaseAndroidActivity {
    public static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showProgesssDialog("处理中...");
        // A missing aspect extra defaults to 0, so the task skips cropping, but the picture must
        // still decode for the result to be RESULT_OK.
        new CropTask(intent.getStringExtra(IMAGE_PATH), intent.getIntExtra("aspectX", 0),
                intent.getIntExtra("aspectY", 0)).execute();
    }

    class CropTask extends AsyncTask<Void, Void, Boolean> {
        private final String path;
        private final int aspectX;
        private final int aspectY;

        CropTask(String path, int aspectX, int aspectY) {
            this.path = path;
            this.aspectX = aspectX;
            this.aspectY = aspectY;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap source;
            try (FileInputStream in = new FileInputStream(path)) {
                source = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                source = null;
            }
            if (source == null) {
                return false;
            }
            // With no usable aspect the file is left as it is and reported as a success, even
            // though the whole bitmap has already been decoded.
            if (aspectX <= 0 || aspectY <= 0) {
                return true;
            }
            int width = source.getWidth();
            int height = source.getHeight();
            // Too wide: keep the full height; else keep the full width.
            if ((long) width * aspectY > (long) height * aspectX) {
                // Math.max keeps at least one pixel when integer division would round an extreme
                // aspect down to 0.
                width = Math.max(1, (int) ((long) height * aspectX / aspectY));
            } else {
                height = Math.max(1, (int) ((long) width * aspectY / aspectX));
            }
            // Each offset is half of the spare pixels: the 4000x3000 example starts at x =
            // (4000-3000)/2 = 500, y = 0. An odd remainder rounds down, so the extra pixel stays
            // on the right or bottom.
            Bitmap crop = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            // outMimeType was filled in by the decode above, so the rewritten file keeps PNG only
            // for PNG sources.
            boolean png = "image/png".equals(options.outMimeType);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                // compress returns false when it cannot encode, and that false becomes
                // RESULT_CANCELED in onPostExecute.
                return crop.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            dismissProgressDialog();
            if (ok) {
                Intent data = new Intent();
                data.putExtra(IMAGE_PATH, path);
                setResult(RESULT_OK, data);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}

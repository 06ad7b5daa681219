package com.android.lib.photo.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.lib.cache.FileLoaderTest;
import com.android.volley.gif.ImageHeaderParser;
import com.android.volley.gif.ImageHeaderParser.ImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    public static File picture(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    static ImageType type(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return new ImageHeaderParser(in).getType();
        }
    }

    static int[] crop(File file, int aspectX, int aspectY) throws Exception {
        Intent intent = new Intent().putExtra("image-path", file.getPath()).putExtra("scale", true)
                .putExtra("aspectX", aspectX).putExtra("aspectY", aspectY);
        final Activity crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        FileLoaderTest.await(crop::isFinishing);
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(file.getPath(), shadowOf(crop).getResultIntent().getStringExtra("image-path"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void cropsToTheAspectAndKeepsTheFormat() throws Exception {
        File png = picture("p.png", 200, 100, Bitmap.CompressFormat.PNG);
        assertEquals(ImageType.PNG, type(png));
        int[] size = crop(png, 1, 1);
        assertEquals(100, size[0]);
        assertEquals(100, size[1]);
        assertEquals(ImageType.PNG, type(png));

        File jpeg = picture("j.jpg", 200, 100, Bitmap.CompressFormat.JPEG);
        size = crop(jpeg, 3, 4);
        assertEquals(75, size[0]);
        assertEquals(100, size[1]);
        assertEquals(ImageType.JPEG, type(jpeg));

        // no aspect asked: the picture stays whole
        size = crop(jpeg, 0, 0);
        assertEquals(75, size[0]);
    }

    @Test
    public void tellsAGifByItsFirstBytes() throws Exception {
        byte[] gif = "GIF89a\u0001\u0000\u0001\u0000".getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(ImageType.GIF, new ImageHeaderParser(new ByteArrayInputStream(gif)).getType());
        assertEquals(ImageType.JPEG, type(picture("g.jpg", 200, 100, Bitmap.CompressFormat.JPEG)));
    }
}

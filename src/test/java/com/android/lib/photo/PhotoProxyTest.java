/*
 * Plays a caller screen that owns a PhotoProxy. The proxy starts the picker for a result, and pick
 * walks the two picker screens and feeds each result back. Caller forwards every result to the
 * proxy, which delivers the final paths through onGetPhotoData. The tests check three paths.
 * Multi-pick copies are scaled into the thumb directory at the low quality's size. The crop route
 * goes through CropImage on a copy. When the caller's weak reference is cleared mid-scale, nothing
 * is delivered.
 */
package com.android.lib.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.lib.base.BaseAndroidActivity;
import com.android.lib.base.Global;
import com.android.lib.cache.FileLoaderTest;
import com.android.lib.photo.crop.CropImage;
import com.android.lib.photo.crop.CropImageTest;
import com.android.lib.utils.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** PhotoProxy as a caller screen uses it: a pick through the library's picker, scaled or cropped by the proxy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoProxyTest {

    /** Two pictures of the app's cache directory in one bucket: a tall PNG and a wide JPEG. */
    public static class Gallery extends PhotoPickerTest.MediaProvider {
        /**
         * Lists files in the app's cache directory, which the test creates before picking; both
         * are in bucket 10, tall first.
         */
        @Override
        Object[][] photos() {
            File dir = getContext().getCacheDir();
            return new Object[][] {
                    {2L, new File(dir, "tall.png").getPath(), "Camera", 10L},
                    {1L, new File(dir, "wide.jpg").getPath(), "Camera", 10L}};
        }
    }

    public static class Caller extends BaseAndroidActivity {
        /**
         * The proxy is built with this caller as its activity.
         */
        final PhotoProxy proxy = new PhotoProxy(this);
        int requestCode;
        ArrayList<String> paths;

        @Override
        protected void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
            // Every activity result goes to the proxy, which decides what reaches onGetPhotoData.
            proxy.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Keeps the last delivery so tests can wait on paths becoming non-null.
         */
        @Override
        public void onGetPhotoData(int requestCode, ArrayList<String> paths) {
            this.requestCode = requestCode;
            this.paths = paths;
        }
    }

    private static String size(String path) {
        // Reads the dimensions from the file, returned as "WxH".
        ImageUtil.BitmapSize size = ImageUtil.getBitmapSize(path);
        return size.width + "x" + size.height;
    }

    /** Picks the first n photos of the bucket through the picker the proxy started, and hands the result back. */
    private static void pick(Caller caller, int n) throws Exception {
        // A fresh module each call, so the counts awaited below start from zero.
        PhotoPickerTest.Module module = new PhotoPickerTest.Module();
        Global.getInstance().setPhotoModule(module);
        // Takes the intent the proxy started, so the next call to getNextStartedActivityForResult
        // returns whatever is started after it.
        Intent start = shadowOf(caller).getNextStartedActivityForResult().intent;
        PhotoBucketsActivity buckets = Robolectric.buildActivity(PhotoBucketsActivity.class, start).setup().get();
        FileLoaderTest.await(() -> module.buckets.getCount() == 1);
        module.list.performItemClick(null, 0, 0);
        Intent open = shadowOf(buckets).getNextStartedActivityForResult().intent;
        PhotoMultiSelectActivity select = Robolectric.buildActivity(PhotoMultiSelectActivity.class, open).setup().get();
        FileLoaderTest.await(() -> module.loaded.size() == 2);
        for (int i = 0; i < n; i++) {
            // Picks in provider order, so n of 1 takes the tall PNG.
            select.addPath(module.loaded.get(i));
        }
        RoboMenu menu = new RoboMenu(select);
        select.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        // Hands the results back up the chain: select to buckets, then buckets' own code and
        // intent to the caller.
        shadowOf(buckets).receiveResult(open, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        shadowOf(caller).receiveResult(start, shadowOf(buckets).getResultCode(), shadowOf(buckets).getResultIntent());
    }

    @Test
    public void picksScaledCopiesOrACroppedOneForTheCaller() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The tall picture is 100x250 and the wide one is 200x100.
        File tall = CropImageTest.picture("tall.png", 100, 250, Bitmap.CompressFormat.PNG);
        CropImageTest.picture("wide.jpg", 200, 100, Bitmap.CompressFormat.JPEG);
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        String thumbs = Global.getInstance().getConfig().getThumbDir(caller, "thumb1");

        // two pictures, each copied to the thumb directory with its longer side at the low quality's dimension
        caller.proxy.onClickPhotoAlbum();
        pick(caller, 2);
        // Scaling runs off the main thread, so the test waits for the delivery.
        FileLoaderTest.await(() -> caller.paths != null);
        assertEquals(PhotoProxy.REQUEST_MULTI_PHOTOS, caller.requestCode);
        assertEquals(2, caller.paths.size());
        assertEquals(640, PhotoQuality.LOW.getMaxDimension());
        // Tall is scaled by 640/250 = 2.56, giving 256x640; wide is scaled by 640/200 = 3.2,
        // giving 640x320. Both are enlarged so their longer side is 640.
        assertEquals("256x640", size(caller.paths.get(0)));
        assertEquals("640x320", size(caller.paths.get(1)));
        assertTrue(caller.paths.get(0).startsWith(thumbs) && caller.paths.get(1).startsWith(thumbs));

        // crop: the picked picture is copied to the thumb directory and CropImage crops the copy to the aspect
        caller.paths = null;
        PhotoProxy.Info info = new PhotoProxy.Info();
        info.photoType = PhotoProxy.PHOTO_TYPE_CROP;
        info.aspectX = 1;
        info.aspectY = 1;
        // Starts the picker with crop info, so after the pick the proxy starts CropImage instead
        // of scaling.
        caller.proxy.startPhotoBuckets(info);
        pick(caller, 1);
        // The crop screen the proxy started after the pick came back.
        Intent cropping = shadowOf(caller).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropping).setup().get();
        FileLoaderTest.await(crop::isFinishing);
        // Passing CropImage's result to the caller lets the proxy deliver it under
        // REQUEST_CODE_CROP_IMAGE.
        shadowOf(caller).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals(PhotoProxy.REQUEST_CODE_CROP_IMAGE, caller.requestCode);
        assertTrue(caller.paths.get(0).startsWith(thumbs));
        // A 1:1 aspect on 100x250 keeps the short side, giving 100x100.
        assertEquals("100x100", size(caller.paths.get(0)));
        // The picked file itself stays 100x250; only the copy is cropped.
        assertEquals("100x250", size(tall.getPath()));
    }

    @Test
    public void skipsTheResultWhenTheCallerIsCollectedWhileScaling() throws Exception {
        ArrayList<String> picked = new ArrayList<>();
        // No provider is needed: the picked paths go straight to onActivityResult.
        picked.add(CropImageTest.picture("wide.jpg", 200, 100, Bitmap.CompressFormat.JPEG).getPath());
        Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
        ArrayList<Runnable> background = new ArrayList<>();
        // Background work is only queued, so the test decides when it runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        caller.proxy.onActivityResult(PhotoProxy.REQUEST_MULTI_PHOTOS, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photo_lists", picked));
        // Runs the scaling on the test thread; its result is posted to the main looper and not yet
        // handled.
        background.get(0).run();

        // the caller is collected before the scaled photos are handed back
        Field activity = PhotoProxy.class.getDeclaredField("mActivity");
        activity.setAccessible(true);
        ((WeakReference<?>) activity.get(caller.proxy)).clear();
        // Idling runs the posted step, which delivers nothing, so paths stays null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(caller.paths);
    }
}

/*
 * Drives the photo picker's two screens against a fake MediaStore provider. PhotoBucketsActivity
 * lists the buckets, and a click starts PhotoMultiSelectActivity for one bucket. That screen takes
 * picks up to a maximum and hands the chosen paths back through both activities' results. Module
 * is registered on the Global singleton before any activity is built, and it records what the
 * screens hand to the UI: the buckets, the loaded paths and the last count tip. Robolectric does
 * not launch started activities, so the test builds each next screen from the intent the previous
 * one started.
 */
package com.android.lib.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.lib.base.Global;
import com.android.lib.cache.FileLoaderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /** MediaStore's images: _id, path, bucket name, bucket id; newest first. */
    static final Object[][] PHOTOS = {
            {4L, "/sdcard/DCIM/d.jpg", "Camera", 10L},
            {3L, "/sdcard/Pictures/c.jpg", "Pictures", 20L},
            {2L, "/sdcard/DCIM/b.jpg", "Camera", 10L},
            {1L, "/sdcard/DCIM/a.jpg", "Camera", 10L},
    };

    /**
     * Answers every query from photos() in that array's order, ignoring the sort order. The only
     * selection honoured is "bucket_id=?"; any other non-null selection yields no rows.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {"_id", "mini_thumb_magic", "_data", "bucket_display_name", "bucket_id"};
            // A null projection gets all five columns. Otherwise the cursor has exactly the
            // requested columns, in the requested order.
            MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
            for (Object[] p : photos()) {
                // Example: selection "bucket_id=?" with args {"10"} keeps d, b and a, and drops c,
                // whose bucket id 20 prints as "20".
                if (selection != null && !(selection.equals("bucket_id=?") && args[0].equals(p[3].toString()))) {
                    continue;
                }
                // Values in the same order as columns; mini_thumb_magic is always 0.
                Object[] all = {p[0], 0, p[1], p[2], p[3]};
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Each cursor column takes the value at that column name's position in
                    // columns, so the projection's order decides the row's order.
                    row[i] = all[Arrays.asList(columns).indexOf(cursor.getColumnName(i))];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Package-private hook: the Gallery subclass in PhotoProxyTest overrides it to list other
         * files.
         */
        Object[][] photos() {
            return PHOTOS;
        }

        /**
         * Only query is used. The remaining overrides keep the provider read-only and return null
         * or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The library's caller's UI: a list of buckets, and the paths of the loaded photos. */
    static class Module implements IPhotoModule {
        /**
         * Filled by onGetBucket; the first test waits on its count.
         */
        ArrayAdapter<MediaStoreHelper.MediaStoreBucket> buckets;
        ListView list;
        /**
         * Paths from every cursor passed to onLoadFinished, appended and never cleared.
         */
        final List<String> loaded = new ArrayList<>();
        /**
         * Last "count/max" pair passed to showTips.
         */
        String tips;

        @Override
        public IPhotoBucket createPhotoBucket() {
            return new IPhotoBucket() {
                @Override
                public void setContentView(final Activity activity) {
                    // The click listener casts the activity, so this bucket UI only works inside
                    // PhotoBucketsActivity.
                    list = new ListView(activity);
                    buckets = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
                    list.setAdapter(buckets);
                    list.setOnItemClickListener((parent, view, position, id) ->
                            ((PhotoBucketsActivity) activity).onItemClick(parent, view, position, id));
                    activity.setContentView(list);
                }

                @Override
                public void setupActionBar(ActionBar actionBar) {
                }

                @Override
                public void onGetBucket(ArrayList<MediaStoreHelper.MediaStoreBucket> list) {
                    buckets.addAll(list);
                }
            };
        }

        @Override
        public IPhotoMultiSelect createPhotoMultiSelect() {
            return new IPhotoMultiSelect() {
                @Override
                public void setContentView(Activity activity) {
                }

                @Override
                public void setupActionBar(ActionBar actionBar) {
                }

                @Override
                public void showTips(int imgCount, int maxCount) {
                    // Across the tests, with a maximum of 2, the pair reads 1/1, 0/2 and 2/0: the
                    // second number falls as the first rises.
                    tips = imgCount + "/" + maxCount;
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    // Reads from the cursor's current position onward; a cursor already moved past
                    // its rows adds nothing.
                    while (data.moveToNext()) {
                        loaded.add(data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                }
            };
        }

        @Override
        public IPhotoProxy createPhotoProxyUI() {
            // The picker screens tested here use neither the proxy UI nor the crop UI.
            return null;
        }

        @Override
        public IPhotoCrop createIPhotoCrop() {
            return null;
        }
    }

    @Test
    public void picksPhotosOfABucketThroughBothScreens() throws Exception {
        // Queries to MediaStore's authority now reach MediaProvider; this must happen before the
        // activities load anything.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        final Module module = new Module();
        Global.getInstance().setPhotoModule(module);

        // At most 2 photos may be picked.
        Intent start = new Intent().putExtra(PhotoMultiSelectActivity.EXTRA_PHOTO_MAX_NUMBER, 2);
        ActivityController<PhotoBucketsActivity> buckets =
                Robolectric.buildActivity(PhotoBucketsActivity.class, start).setup();
        // Buckets arrive through a loader, so the test waits. Camera holds d, b and a, and
        // Pictures holds c, which makes 2 buckets.
        FileLoaderTest.await(() -> module.buckets.getCount() == 2);
        assertEquals(2, module.buckets.getCount());
        assertEquals("Camera", module.buckets.getItem(0).bucketName);
        assertEquals("Pictures", module.buckets.getItem(1).bucketName);

        // Position 0 is Camera, whose bucket id is 10.
        module.list.performItemClick(null, 0, 0);
        Intent pick = shadowOf(buckets.get()).getNextStartedActivityForResult().intent;
        assertEquals(10L, pick.getLongExtra(PhotoMultiSelectActivity.EXTRA_BUCKET_ID, -1));

        PhotoMultiSelectActivity select =
                Robolectric.buildActivity(PhotoMultiSelectActivity.class, pick).setup().get();
        // Bucket 10 has three rows, newest first as the provider lists them.
        FileLoaderTest.await(() -> module.loaded.size() == 3);
        assertEquals(Arrays.asList("/sdcard/DCIM/d.jpg", "/sdcard/DCIM/b.jpg", "/sdcard/DCIM/a.jpg"), module.loaded);
        assertEquals("上传图片", select.getTitle().toString());

        // With a maximum of 2, the first two picks return NONE and the third returns OVER.
        assertEquals(PhotoMultiSelectActivity.AddPathResult.NONE, select.addPath(module.loaded.get(0)));
        assertEquals(PhotoMultiSelectActivity.AddPathResult.NONE, select.addPath(module.loaded.get(1)));
        assertEquals(PhotoMultiSelectActivity.AddPathResult.OVER, select.addPath(module.loaded.get(2)));
        assertEquals("2/0", module.tips);

        // Item 0 of the options menu is the confirm action.
        RoboMenu menu = new RoboMenu(select);
        select.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // Uses the same intent so the request code matches the one PhotoBucketsActivity started
        // with.
        shadowOf(buckets.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(buckets.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buckets.get()).getResultCode());
        // The result is d and b, the two accepted picks.
        assertEquals(module.loaded.subList(0, 2), shadowOf(buckets.get()).getResultIntent()
                .getStringArrayListExtra(PhotoMultiSelectActivity.EXTRA_PHTOT_LIST));
    }

    @Test
    public void preselectedPathsCountAndAnEmptyPickIsRefused() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        final Module module = new Module();
        Global.getInstance().setPhotoModule(module);
        // One path is already picked before the screen opens, and the maximum is 2.
        Intent start = new Intent()
                .putStringArrayListExtra(PhotoMultiSelectActivity.EXTRA_PHTOT_LIST, new ArrayList<>(List.of("/x.jpg")))
                .putExtra(PhotoMultiSelectActivity.EXTRA_PHOTO_MAX_NUMBER, 2);
        PhotoMultiSelectActivity select = Robolectric.buildActivity(PhotoMultiSelectActivity.class, start).setup().get();
        // The preselected path counts straight after setup.
        assertEquals("1/1", module.tips);
        // no bucket asked: every photo is listed
        FileLoaderTest.await(() -> module.loaded.size() == 4);
        assertEquals(4, module.loaded.size());

        assertTrue(select.containsPath("/x.jpg"));
        // Adding a path that is already held returns HAS and drops it, so the tip goes back to
        // 0/2.
        assertEquals(PhotoMultiSelectActivity.AddPathResult.HAS, select.addPath("/x.jpg"));
        assertEquals("0/2", module.tips);

        RoboMenu menu = new RoboMenu(select);
        select.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        // Idling lets the toast posted by the confirm click show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        // An empty pick shows a toast and leaves the screen open.
        assertFalse(select.isFinishing());
    }
}

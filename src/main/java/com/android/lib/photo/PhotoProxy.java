/*
 * Starts the camera, the photo picker (PhotoBucketsActivity), the system crop action or CropImage
 * for a host activity, then turns their results into lists of saved file paths. Each path goes to
 * the host (cast to BaseAndroidActivity) and to an optional listener. Callers pick a mode through
 * showPhotoDialog, the onClick methods or the start methods, which set mPhotoType and mInfo; the
 * host must then forward onActivityResult, which branches first on request code and then on photo
 * type. Multi-picture results are resized in native code and JPEG-compressed on an AsyncTask. The
 * host should also forward onSaveInstanceState and onHandleSavedInstanceState so the camera file
 * path and photo type survive activity recreation.
 */
package com.android.lib.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.lib.base.BaseAndroidActivity;
import com.android.lib.base.Global;
import com.android.lib.photo.crop.CropImage;
import com.android.lib.utils.ImageUtil;
import com.android.lib.utils.ImageUtil.BitmapSize;
import com.android.volley.gif.ImageHeaderParser;
import com.android.volley.gif.ImageHeaderParser.ImageType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 图片抓取。
 */
public class PhotoProxy {
    /**
     * Held weakly so the proxy does not keep a finished activity alive; showPhotoDialog,
     * onActivityResult and the onClick methods return early once getActivity() yields null.
     */
    private WeakReference<Activity> mActivity;
    /**
     * The file the camera writes into, set by startPhotoTaken and read back when
     * REQUEST_TAKEN_PHOTO returns. It is saved in instance state because the host may be recreated
     * while the camera is in front.
     */
    private String mCurrentPhotoPath;
    private OnGetPhotoDataListener mOnGetPhotoDataListener;
    /**
     * Decides which branch onActivityResult takes. It is set from an Integer or an Info by
     * showPhotoDialog, startPhotoTaken and startPhotoBuckets, by setPhotoType, and from restored
     * state.
     */
    private int mPhotoType = PHOTO_TYPE_PIC;
    /**
     * Optional per-request settings: crop aspect ratio, the album's max count, and earlier
     * selections appended to processed results. Passing an Integer later does not clear it.
     */
    private Info mInfo;
    /**
     * Caller-supplied code from showPhotoDialog; onClickPhotoAlbum compares it against 3 and 9 to
     * decide which max-count extra to send.
     */
    private int mWhat;
    /**
     * Built once by the photo module's UI factory and then reused, so the id given to later
     * showPhotoDialog calls has no effect.
     */
    private Dialog mPhotoDialog;
    private OnPhotoDeleteListener mOnPhotoDeleteListener;

    /**
     * 摄影返回
     */
    public static final int REQUEST_TAKEN_PHOTO = 6;

    /**
     * 图库选取图片的返回
     */
    public static final int REQUEST_SELECT_FROM_SYSTEM = 13;


    /**
     * 调用裁剪图片
     */
    public static final int REQUEST_CODE_CROP_IMAGE = 16;


    /**
     * 调用图库返回
     */
    public static final int REQUEST_DATA_PHOTO = 7;

    /**
     * Result of PhotoBucketsActivity, which returns the chosen file paths in the "photo_lists"
     * extra.
     */
    public static final int REQUEST_MULTI_PHOTOS = 15;

    static {
        // Loads the native library behind the native* methods when the class is first initialised;
        // if loading fails, the class cannot be used at all.
        System.loadLibrary("photo");
    }

    /**
     * 获取的图片是多张
     */
    public static final int PHOTO_TYPE_PIC = 1;

    /**
     * 获取的图片是一张头像
     */
    public static final int PHOTO_TYPE_PORTRAIT = 2;

    /**
     * 获取的图片是一张对话框剪裁
     */
    public static final int PHOTO_TYPE_CROP = 3;

    /**
     * Options a caller passes as the obj argument in place of a plain Integer photo type.
     */
    public static class Info {
        /**
         * 图库最大选取图片数. 默认为若不设置，则默认为最大数(int) max_num=-1;
         */
        public int photoNumber = -1;
        /**
         * 这次一次图片的类别。对应以下类型：<br>
         * PHOTO_TYPE_PIC, PHOTO_TYPE_PORTRAIT, PHOTO_TYPE_CROP, default is
         * PHOTO_TYPE_PIC
         */
        public int photoType = PHOTO_TYPE_PIC;

        /**
         * 已经选中的图片数.(ArrayList<String>) has_selected
         */
        public ArrayList<String> hasSelectedPhotos;

        /**
         * 裁剪的宽高比例.
         */
        public int aspectX;
        /**
         * aspectX and aspectY are forwarded unchanged to CropImage as extras; with no Info, no
         * aspect extras are sent.
         */
        public int aspectY;
    }

    public PhotoProxy(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    /**
     * 弹框具体的事件。
     */
    public void showPhotoDialog(int what, Object obj, int id) {
        if (getActivity() == null) {
            return;
        }

        // Clears the previous capture's path so a stale file is not treated as a new result.
        mCurrentPhotoPath = null;
        mWhat = what;
        // Any obj other than an Integer or an Info, including null, leaves the previous type and
        // Info in place.
        if (obj != null) {
            if (obj instanceof Integer) {
                mPhotoType = (Integer) obj;
            } else if (obj instanceof Info) {
                mInfo = (Info) obj;
                mPhotoType = mInfo.photoType;
            }
        }

        if (mPhotoDialog == null) {
            mPhotoDialog = Global.getInstance().getPhotoModule()
                    .createPhotoProxyUI().createDialog(this, getActivity(), id);
        }

        if (!mPhotoDialog.isShowing()) {
            mPhotoDialog.show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() == null)
            return;
        // Cancelled or failed results are dropped for every request code, so the branches below
        // handle only successful returns.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case REQUEST_TAKEN_PHOTO:
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote the full image to mCurrentPhotoPath through EXTRA_OUTPUT, so
                // the path is used rather than the result Intent.
                if (mPhotoType == PHOTO_TYPE_PIC) {
                    ArrayList<String> paths = new ArrayList<String>();
                    paths.add(mCurrentPhotoPath);
                    new ProcessPhotosTask(paths, requestCode).execute();
                } else if (mPhotoType == PHOTO_TYPE_PORTRAIT) {
                    // Sends the capture to the system crop action with return-data set; its bitmap
                    // comes back as REQUEST_DATA_PHOTO.
                    startShowPhoto(Uri.fromFile(new File(mCurrentPhotoPath)));
                } else if (mPhotoType == PHOTO_TYPE_CROP) {
                    startCropImage(mCurrentPhotoPath);
                }
            }
            break;
        case REQUEST_DATA_PHOTO:
            if (data == null) {
                return;
            }

            // Portrait crops arrive as an in-memory bitmap in the "data" extra, because
            // getShowPhotoIntent asked for return-data.
            if (mPhotoType == PHOTO_TYPE_PORTRAIT) {
                Bitmap photo = null;
                try {
                    photo = (Bitmap) data.getExtras().get("data");
                    if (photo == null) {
                        Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 获取图片获得time
                String time = String.valueOf(System.currentTimeMillis());
                // 获取图片的保存路径。
                String path = getSavePath("thumb1", time);
                // Writes the bitmap at HIGH quality into thumb1, named by the current
                // milliseconds; compressOnePhoto recycles photo, so it must not be used after
                // this.
                boolean flag = compressOnePhoto(photo, PhotoQuality.HIGH, path);
                if (flag) {
                    // 将获取的图片通过回调函数倒回给主界面。
                    ArrayList<String> paths = new ArrayList<String>();
                    paths.add(path);
                    ((BaseAndroidActivity) getActivity()).onGetPhotoData(
                            requestCode, paths);
                    if (mOnGetPhotoDataListener != null) {
                        mOnGetPhotoDataListener.onGetPhotoData(requestCode,
                                paths);
                    }
                }
            } else if (mPhotoType == PHOTO_TYPE_PIC) {
                // A content Uri is turned into a file path through the MediaStore DATA column.
                // Only the first row is read, and an empty cursor delivers nothing.
                Uri uri = data.getData();
                if (uri != null) {
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getActivity().getContentResolver().query(
                            uri, proj, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String path = cursor.getString(column_index);
                        cursor.close();
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(path);
                        new ProcessPhotosTask(paths, requestCode).execute();
                    } else if (cursor != null) {
                        cursor.close();
                    }

                }
            }

            break;
        case REQUEST_MULTI_PHOTOS: {
            ArrayList<String> ps = data.getStringArrayListExtra("photo_lists");
            // Only the first chosen path goes to the system crop; an empty list does nothing.
            if (mPhotoType == PHOTO_TYPE_PORTRAIT) {
                if (ps.size() > 0)
                    startShowPhoto(Uri.fromFile(new File(ps.get(0))));
            } else if (mPhotoType == PHOTO_TYPE_PIC) {
                new ProcessPhotosTask(ps, requestCode).execute();
            } else if (mPhotoType == PHOTO_TYPE_CROP) {
                // Copies the chosen file into thumb1 so CropImage works on a private copy. GIFs
                // skip the copy and crop, and their original path is delivered directly.
                File origin = new File(ps.get(0));
                String time = String.valueOf(System.currentTimeMillis());
                // 获取图片的保存路径。
                String path = getSavePath("thumb1", time);
                File file = new File(path);
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                FileInputStream header = null;
                try {
                    fos = new FileOutputStream(file);
                    bis = new BufferedInputStream(
                            new FileInputStream(origin));
                    // A separate stream is used for header parsing so that bis still starts at
                    // byte 0 for the copy.
                    header = new FileInputStream(origin);
                    ImageHeaderParser parser = new ImageHeaderParser(header);
                    ImageType type = parser.getType();
                    if (type != ImageType.GIF) {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = bis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } else {
                        String savePath = ps.get(0);
                        if (!TextUtils.isEmpty(savePath)) {
                            ArrayList<String> paths = new ArrayList<String>();
                            paths.add(savePath);
                            ((BaseAndroidActivity) getActivity())
                            .onGetPhotoData(requestCode, paths);
                            if (mOnGetPhotoDataListener != null) {
                                mOnGetPhotoDataListener.onGetPhotoData(requestCode,
                                        paths);
                            }
                        }
                    }
                    // The streams are closed before cropping so the copy is fully written before
                    // CropImage reads it.
                    bis.close();
                    fos.close();
                    if (type != ImageType.GIF) {
                        startCropImage(path);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (header != null) header.close();
                        if (bis != null) bis.close();
                        if (fos != null) fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            break;
        }
        case REQUEST_CODE_CROP_IMAGE:
            // CropImage returns the saved file in the "image-path" extra; an empty or missing path
            // delivers nothing.
            String savePath = data.getStringExtra("image-path");

            if (!TextUtils.isEmpty(savePath)) {
                // 将获取的图片通过回调函数倒回给主界面。
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(savePath);
                ((BaseAndroidActivity) getActivity())
                        .onGetPhotoData(requestCode, paths);
                if (mOnGetPhotoDataListener != null) {
                    mOnGetPhotoDataListener.onGetPhotoData(requestCode, paths);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 删除图片按钮。
     */
    public void onClickPhotoDelete() {
        if (getActivity() == null) {
            return;
        }
        if (mOnPhotoDeleteListener != null) {
            mOnPhotoDeleteListener.onPhotoDeleteClick();
        }
    }

    /**
     * Passing null keeps the current mPhotoType and mInfo.
     */
    public void onClickPhotoTaken() {
        onClickPhotoTaken(null);
    }

    /**
     * 拍照按钮。
     */
    public void onClickPhotoTaken(Integer type) {
        if (getActivity() == null) {
            return;
        }
        startPhotoTaken(type);
    }

    /**
     * 打开图库。
     */
    public void onClickPhotoAlbum() {
        if (getActivity() == null) {
            return;
        }
        Intent i = new Intent(getActivity(), PhotoBucketsActivity.class);
        Bundle b = new Bundle();
        // With mWhat 3 the picker allows one photo; with 9 it uses Info.photoNumber unless that is
        // -1. Otherwise no max extra is sent and the picker keeps its own default.
        if (mWhat == 3) {
            b.putInt("photo_max_number", 1);
        } else if (mWhat == 9) {
            if (mInfo != null) {
                if (mInfo.photoNumber != -1) {
                    b.putInt("photo_max_number", mInfo.photoNumber);
                }
                ArrayList<String> hasSelectedPhotos = mInfo.hasSelectedPhotos;
                if (hasSelectedPhotos != null && hasSelectedPhotos.size() > 0) {
                }
            }
        }
        i.putExtras(b);
        getActivity().startActivityForResult(i, REQUEST_MULTI_PHOTOS);
    }

    /**
     * 添加相片到相册中。
     */
    private void galleryAddPic() {
        // Asks the media scanner to index the file at mCurrentPhotoPath, so a capture must have
        // set that path first.
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * 准备进入照相的状态。
     */
    public void startPhotoTaken(Object obj) {
        if (obj != null) {
            if (obj instanceof Integer) {
                mPhotoType = (Integer) obj;
            } else if (obj instanceof Info) {
                mInfo = (Info) obj;
                mPhotoType = mInfo.photoType;
            }
        }

        // The IOException branch returns before startActivityForResult, leaving mCurrentPhotoPath
        // as it was.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // If the file cannot be created, the camera is not started.
            File f = ImageUtil.createImageFile(getActivity());
            mCurrentPhotoPath = f.getAbsolutePath();
            // With EXTRA_OUTPUT the camera writes to this file and may return no data, which is
            // why the result handler uses mCurrentPhotoPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        getActivity().startActivityForResult(intent, REQUEST_TAKEN_PHOTO);

    }

    /**
     * 压缩照片。
     *
     */
    private ArrayList<String> processPhotos(ArrayList<String> paths,
                                            int requestCode) {
        // For each input, a LOW version goes to thumb1 and a MEDIUM version to thumb2 under the
        // same millisecond name. Only the thumb1 path is returned, and only when the LOW decode
        // produced a bitmap. Exceptions are caught per path, so one bad file does not stop the
        // rest.
        ArrayList<String> data = new ArrayList<String>();
        for (String path : paths) {
            try {
                String saveName = String.valueOf(System.currentTimeMillis());

                String savePath = getSavePath("thumb1", saveName);
                PhotoQuality quality = PhotoQuality.LOW;
                Bitmap bmL = processNativeOnePhoto(quality, path);
                compressOnePhoto(bmL, quality, savePath);
                if (bmL != null) {
                    data.add(savePath);
                }

                savePath = getSavePath("thumb2", saveName);
                quality = PhotoQuality.MEDIUM;
                Bitmap bmM = processNativeOnePhoto(quality, path);
                compressOnePhoto(bmM, quality, savePath);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 获取所存储的照片路径。
     */
    private String getSavePath(final String thumb, final String name) {
        // Creates the thumb directory on demand and throws IllegalStateException if it cannot. For
        // example, thumb "thumb1" and name "123" give dir + "/123.jpg".
        String dir = Global.getInstance().getConfig()
                .getThumbDir(getActivity(), thumb);
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            boolean success = dirFile.mkdirs();
            if (!success) {
                throw new IllegalStateException("can not mkdir");
            }
        }
        return dir + "/" + name + ".jpg";
    }

    /**
     * 对图片的大小进行处理。
     */
    private Bitmap processNativeOnePhoto(PhotoQuality quality, String path) {
        try {
            BitmapSize size = ImageUtil.getBitmapSize(path);
            // Scales so the longer side equals the quality's max dimension. If that were 1000, a
            // 4000x3000 image gives ratio 4, target 1000x750 and a pixel count of 750000. A
            // 500x400 image gives ratio 0.5 and target 1000x800, which is larger than the source.
            float resizeRatio = (float) Math.max(size.width, size.height)
                    / quality.getMaxDimension();
            BitmapSize targetSize = new BitmapSize(Math.round(size.width
                    / resizeRatio),
                    Math.round(size.height / resizeRatio));
            boolean flag = nativeLoadResizedBitmap(path, targetSize.width
                    * targetSize.height) == 0;
            // The native loader returns 0 on success; only then are its pixels copied into a Java
            // bitmap.
            if (flag) {
                return getBitmapFromNative(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Frees the native buffer on every path, after any copy has finished.
            nativeDeleteBitmap();
        }

        return null;
    }

    /**
     * 将图片经过压缩后存储到本地。
     *
     */
    private boolean compressOnePhoto(Bitmap bm, PhotoQuality quality,
                                     String savePath) {
        // A null bitmap returns false and writes no file. Any existing file at savePath is
        // replaced.
        boolean flag = false;
        if (bm != null) {
            File saveFile = new File(savePath);
            if (saveFile.exists()) {
                saveFile.delete();
            }
            BufferedOutputStream os = null;
            try {
                saveFile.createNewFile();
                os = new BufferedOutputStream(new FileOutputStream(saveFile));
                // The result is true only if compress succeeded; IOExceptions are logged and leave
                // it false.
                flag = bm.compress(Bitmap.CompressFormat.JPEG,
                        quality.getJpegQuality(), os);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 压缩后释放bitmap的内存。
                bm.recycle();
            }
        }
        return flag;
    }

    /**
     * 进入剪切图片。
     */
    private void startCropImage(String path) {
        // Always asks CropImage to scale; the aspect extras depend on mInfo.
        Intent intent = new Intent(getActivity(), CropImage.class);
        Bundle extras = new Bundle();
        extras.putString("image-path", path);
        extras.putBoolean("scale", true);
        if (mInfo != null) {
            extras.putInt("aspectX", mInfo.aspectX);
            extras.putInt("aspectY", mInfo.aspectY);
        }
        intent.putExtras(extras);
        getActivity().startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * 进入修改图片大小状态。
     */
    public void startShowPhoto(Uri photoUri) {
        Intent intent = null;
        // Picture and crop types get the crop action without crop extras, while the portrait type
        // adds the fixed square crop extras.
        if (mPhotoType == PHOTO_TYPE_PIC || mPhotoType == PHOTO_TYPE_CROP) {
            intent = getShowPhotoIntent(photoUri, false);
        } else if (mPhotoType == PHOTO_TYPE_PORTRAIT) {
            intent = getShowPhotoIntent(photoUri, true);
        }
        try {
            getActivity().startActivityForResult(intent, REQUEST_DATA_PHOTO);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "未能找到应用", Toast.LENGTH_SHORT).show();
        }
    }

    public void startPhotoBuckets(Object obj) {
        if (obj != null) {
            if (obj instanceof Integer) {
                mPhotoType = (Integer) obj;
            } else if (obj instanceof Info) {
                mInfo = (Info) obj;
                mPhotoType = mInfo.photoType;
            }
        }
        Intent i = new Intent(getActivity(), PhotoBucketsActivity.class);
        Bundle b = new Bundle();
        // Always limits the picker to one photo, whatever Info.photoNumber holds.
        b.putInt("photo_max_number", 1);
        i.putExtras(b);
        getActivity().startActivityForResult(i, REQUEST_MULTI_PHOTOS);

    }

    /**
     * 进入裁剪Activity。
     *
     */
    private Intent getShowPhotoIntent(Uri photoUri, final boolean needCrop) {
        Intent intent = new Intent();
        // A null Uri opens a generic image picker; otherwise the Uri is handed to the crop action.
        if (photoUri == null) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(photoUri, "image/*");
        }
        // Requests a 320x320 JPEG crop returned as a bitmap in the "data" extra, which the
        // REQUEST_DATA_PHOTO portrait branch reads.
        if (needCrop) {// android自带剪裁
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 320);
            intent.putExtra("aspectY", 320);
            intent.putExtra("outputX", 320);
            intent.putExtra("outputY", 320);
            intent.putExtra("scale", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
                    .toString());
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("return-data", true);
        }
        return intent;
    }

    /**
     * 获取之前Activity提前处理的数据。
     */
    public void onHandleSavedInstanceState(Bundle savedInstanceState) {
        // Keys match onSaveInstanceState. A missing key yields type 0 and a null path, and mInfo
        // and mWhat are not restored.
        if (null != savedInstanceState) {
            mPhotoType = savedInstanceState.getInt("photo_type");
            mCurrentPhotoPath = savedInstanceState.getString("photo_file");
        }
    }

    /**
     * 保存数据。
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("photo_file", mCurrentPhotoPath);
        outState.putInt("photo_type", mPhotoType);
    }

    /**
     * Returns null once the activity is collected; public entry points and the async task's
     * result check this.
     */
    private Activity getActivity() {
        return mActivity.get();
    }

    /**
     * 获取的图片类型。
     */
    public void setPhotoType(int type) {
        mPhotoType = type;
    }

    /**
     * 外部调用获取数据的接口。
     */
    public void setOnGetPhotoDataListener(OnGetPhotoDataListener l) {
        mOnGetPhotoDataListener = l;
    }

    /**
     * 删除图片的回调函数。
     */
    public void setOnPhotoDeleteListener(OnPhotoDeleteListener l) {
        mOnPhotoDeleteListener = l;
    }

    /**
     * 获取的图片数据回调给业务处理。
     */
    public interface OnGetPhotoDataListener {
        void onGetPhotoData(int tag, ArrayList<String> data);
    }

    public interface OnPhotoDeleteListener {
        void onPhotoDeleteClick();
    }

    /**
     * Inner class so it can reach processPhotos, mInfo and the listener; the host activity must be
     * a BaseAndroidActivity.
     */
    class ProcessPhotosTask extends AsyncTask<Void, Void, ArrayList<String>> {
        ArrayList<String> paths;
        int requestCode;

        ProcessPhotosTask(ArrayList<String> paths, int requestCode) {
            this.paths = paths;
            this.requestCode = requestCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((BaseAndroidActivity) getActivity())
                    .showProgesssDialog("处理中...");
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Runs off the UI thread, because native decoding and JPEG compression of every path
            // happen here.
            return processPhotos(paths, requestCode);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // The activity may have been collected while processing ran, in which case no result
            // is delivered.
            if (getActivity() == null) {
                return;
            }
            ((BaseAndroidActivity) getActivity()).dismissProgressDialog();

            // Nothing is delivered when every photo failed. Earlier selections go after the new
            // ones: new [a] with selected [b, c] gives [a, b, c].
            if (result != null && result.size() > 0) {
                if (mInfo != null && mInfo.hasSelectedPhotos != null) {
                    result.addAll(mInfo.hasSelectedPhotos);
                }
                ((BaseAndroidActivity) getActivity()).onGetPhotoData(
                        requestCode, result);
                if (mOnGetPhotoDataListener != null) {
                    mOnGetPhotoDataListener.onGetPhotoData(requestCode, result);
                }
            }
        }
    }

    /**
     * The native side holds one decoded bitmap in static state: load it, read its width, height
     * and rows, then delete it, in that order.
     */
    public static native void nativeDeleteBitmap();

    public static native int nativeGetBitmapHeight();

    public static native void nativeGetBitmapRow(int row,
                                                 int[] pixels);

    public static native int nativeGetBitmapWidth();

    private static native int nativeLoadResizedBitmap(String path,
                                                     int pixelCount);

    private Bitmap getBitmapFromNative(Bitmap bm) {
        int width = nativeGetBitmapWidth();
        int height = nativeGetBitmapHeight();
        // The given bitmap is reused only if it is mutable and matches the native size. Otherwise
        // a new one is made in its config (ARGB_8888 when null) and the old one is recycled.
        if ((bm == null) || (width != bm.getWidth())
                || (height != bm.getHeight()) || (!bm.isMutable())) {
            Bitmap.Config cfg = Bitmap.Config.ARGB_8888;
            if (bm != null) {
                cfg = bm.getConfig();
                bm.recycle();
                bm = null;
            }
            bm = Bitmap.createBitmap(width, height, cfg);
        }
        // Copies one row at a time, so only a width-sized int buffer is held rather than the whole
        // image.
        int[] pixels = new int[width];
        for (int i = 0; i < height; i++) {
            nativeGetBitmapRow(i, pixels);
            bm.setPixels(pixels, 0, width, 0, i, width, 1);
        }
        return bm;
    }
}

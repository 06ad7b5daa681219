/*
 * Loads images into ImageView instances through a Volley request queue and a gif-aware memory
 * cache, adding local-file loading, rounding, blur, placeholders, scale types and fade-in to the
 * Volley image loader. Callers set up a Builder and call its get, which picks the placeholder and
 * max size, stores the fade flag on the loader and hands everything to the private get. That
 * method keeps the pending request in the view's tag: the same URL keeps it, while a new URL
 * cancels it and starts another. The new request's listener clears the tag, transforms a bitmap or
 * starts a gif, and shows the result. URLs with the local prefix are decoded from disk at once
 * instead of being requested.
 */
package com.android.lib.cache;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.lib.utils.CacheUtil;
import com.android.lib.utils.CommonUtil;
import com.android.lib.utils.FileUtil;
import com.android.lib.utils.ImageUtil;
import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.android.volley.gif.GifDrawable;
import com.android.volley.gif.bitmap_recycle.BitmapPoolAdapter;
import com.android.volley.gif.gifbitmap.GifBitmapWrapper;
import com.android.volley.gif.resource.BitmapResource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A queued Volley {@link ImageLoader} with additional functionality:
 *
 * <p/>
 * Supports Volley to receive gif.
 * Supports setting max size for images using given maxWidth and maxHeight ,
 * which would be directly found on image view's layout params when it equals zero.
 * <p/>
 * Supports display rounded bitmap, round is 0 default which indicates no round ,
 * -1 indicates round circle ,
 * etc.
 * <p/>
 * Supports display blurred bitmap, blur is 0 default which indicates no blur ,
 * -1 indicates normal blur ,
 * etc.
 * <p/>
 * Supports display bitmap fade-in, default no fade-in, enabled through {@link Builder#fadeIn(boolean)}.
 *
 * @see com.android.volley.toolbox.ImageLoader
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    /**
     * Round values: zero leaves the bitmap as is, a positive value is a corner radius in dp, and
     * ROUND_CIRCLE crops to a circle (see onTransform).
     */
    public static final int ROUND_NONE = 0;
    public static final int ROUND_CIRCLE = -1;
    /**
     * Positive, so passing it as the round value gives corners of 3 dp.
     */
    public static final int ROUND_CORNOR = 3;
    /**
     * Blur values: only BLUR_NORMAL changes the bitmap in onTransform, and every other value
     * leaves it unblurred.
     */
    public static final int BLUR_NONE = 0;
    public static final int BLUR_NORMAL = -1;

    public static final String LOCAL_FILE_PREFIX = "http://hdlocal";

    /**
     * Half of the fade-in duration in milliseconds.
     */
    private static final int HALF_FADE_IN_TIME = 125;

    /**
     * One shared blank drawable, used as the starting layer of a cross-fade and to clear the view
     * before its scale type changes.
     */
    private static final ColorDrawable transparentDrawable = new ColorDrawable(
            Color.TRANSPARENT);

    // by default there is no fade-in
    private boolean mFadeInImage = false;

    // max size for display image
    private int mMaxImageHeight = 0;
    /**
     * A zero here makes Builder fall back to the view's layout-param size.
     */
    private int mMaxImageWidth = 0;

    // resources of the owning activity
    private Resources mResources;

    // place holder
    private ArrayList<Drawable> mPlaceHolderDrawables;

    /**
     * Constructs a new ImageLoader.
     */
    public ImageLoader(FragmentActivity activity) {
        // All constructors build the queue, the cache (shared through the activity's fragment
        // manager) and the decoder from the activity, and keep its Resources for drawables and dp
        // conversion.
        super(CacheUtil.newRequestQueue(activity), GifBitmapCache.getInstance(activity.getSupportFragmentManager()), CacheUtil.getResourceDecoder(activity));
        mResources = activity.getResources();
    }

    public ImageLoader(FragmentActivity activity, ArrayList<Drawable> placeHolderDrawables) {
        super(CacheUtil.newRequestQueue(activity), GifBitmapCache.getInstance(activity.getSupportFragmentManager()), CacheUtil.getResourceDecoder(activity));
        mResources = activity.getResources();
        // Builder.placeHolderIndex indexes into this list, and the list is used as given.
        mPlaceHolderDrawables = placeHolderDrawables;
    }

    /**
     * Each resource id gives one list entry in the same order, so Builder.placeHolderIndex can use
     * argument positions.
     */
    public ImageLoader(FragmentActivity activity, Integer... defaultPlaceHolderResId) {
        super(CacheUtil.newRequestQueue(activity), GifBitmapCache.getInstance(activity.getSupportFragmentManager()), CacheUtil.getResourceDecoder(activity));
        mResources = activity.getResources();
        mPlaceHolderDrawables = new ArrayList<Drawable>(defaultPlaceHolderResId.length);
        for (Integer resid : defaultPlaceHolderResId) {
            // An id of -1 stores null, which keeps later positions in place; that index then shows
            // no placeholder.
            mPlaceHolderDrawables.add(-1 == resid ? null : mResources.getDrawable(resid));
        }
    }

    /**
     * @see com.android.volley.RequestQueue#start()
     */
    public void startProcessingQueue() {
        getRequestQueue().start();
    }

    /**
     * @see com.android.volley.RequestQueue#stop()
     */
    public void stopProcessingQueue() {
        getRequestQueue().stop();
    }

    /**
     * Put the content of a local file into the disk cache under the given key.
     */
    public void putDiskCacheEntry(String key, String path) {
        // Wraps the file's bytes in a cache entry so that a later request for the same key can be
        // served from the disk cache.
        Cache.Entry e = new Cache.Entry();
        try {
            // If the file is missing or unreadable, the stack trace is printed and nothing is
            // stored.
            e.data = FileUtil.fileToByteArray(path);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }
        // Both TTLs are 30 days ahead: 1000L*60*60*24*30 = 2,592,000,000 ms. This is larger than
        // Integer.MAX_VALUE, which is why the first factor is a long.
        e.ttl = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 30;
        e.softTtl = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 30;
        e.serverDate = System.currentTimeMillis();
        // Any existing entry under the key is replaced by this one.
        getRequestQueue().getCache().put(key, e);
    }

    /**
     * Set if there is fade-in when the image arrives.
     *
     * @param fadeInImage indicate fade-in when the image arrives
     */
    private ImageLoader setFadeInImage(boolean fadeInImage) {
        // Builder.get sets this before each load, because the listener built in get reads the
        // value at that moment.
        mFadeInImage = fadeInImage;
        return this;
    }

    /**
     * Set size for display images by width and height.
     */
    public ImageLoader setMaxImageSize(int maxImageWidth, int maxImageHeight) {
        mMaxImageWidth = maxImageWidth;
        mMaxImageHeight = maxImageHeight;
        return this;
    }

    /**
     * Set the same size for display images.
     */
    public ImageLoader setMaxImageSize(int maxImageSize) {
        return setMaxImageSize(maxImageSize, maxImageSize);
    }

    public int getMaxImageWidth() {
        return mMaxImageWidth;
    }

    public int getMaxImageHeight() {
        return mMaxImageHeight;
    }

    public ArrayList<Drawable> getPlaceHolderDrawables() {
        return mPlaceHolderDrawables;
    }

    // Receives the loaded gif or bitmap wrapper after it has been shown.
    public interface ImageListener {
        void onGetGifBitmapWrapper(GifBitmapWrapper gifBitmapWrapper);
    }

    /**
     * Picks one of three paths: a view-less load reported only to the listener, a direct
     * local-file decode, or a network/cache request tied to the view through its tag.
     */
    private com.android.volley.toolbox.ImageLoader.ImageContainer get(String requestUrl, final ImageView imageView, final Drawable placeHolder, final int maxWidth,
                                                                      final int maxHeight, final int round, final int blur, final ImageView.ScaleType before, final ImageView.ScaleType after,
                                                                      com.android.volley.toolbox.ImageLoader.ImageListener listener, final ImageListener imgListener) {
        ImageContainer imageContainer = null;
        if (null == imageView && null != listener) {
            // No view, so no tag tracking and no placeholder; the caller's listener gets the
            // result.
            imageContainer = get(requestUrl, listener, maxWidth, maxHeight, round, blur, after);
        } else {
            // An empty URL counts as no URL, so it later shows the placeholder instead of being
            // requested.
            String url = null != requestUrl && requestUrl.equals("") ? null : requestUrl;
            if (null != url && url.startsWith(LOCAL_FILE_PREFIX)) {
                int lastQuePos = url.lastIndexOf("?");
                if (-1 != lastQuePos) {
                    url = url.substring(LOCAL_FILE_PREFIX.length(), lastQuePos);
                } else {
                    url = url.substring(LOCAL_FILE_PREFIX.length(), url.length());
                }
                // If the file is missing, nothing is done: the view, its tag and the listener stay
                // untouched.
                if (new File(url).exists()) {
                    // Decoding is sampled to the max size, then rounding and blur are applied the
                    // same way as for network images.
                    Bitmap bm = onTransform(ImageUtil.decodeSampledBitmapFromFile(url, maxWidth, maxHeight), maxWidth, maxHeight, round, blur, after);
                    imageView.setImageBitmap(bm);
                    // A request still pending for this view is cancelled, so its late response
                    // cannot replace the local image.
                    if (imageView.getTag() instanceof ImageContainer) {
                        ((ImageContainer) imageView.getTag()).cancelRequest();
                    }
                    imageView.setTag(null);
                    if (null != listener) {
                        // Wraps the decoded bitmap in a container so the caller's listener gets
                        // the same callback shape as for a cache hit; isImmediate is true because
                        // the result is synchronous.
                        ImageContainer container = new ImageContainer(new GifBitmapWrapper(new BitmapResource(bm, new BitmapPoolAdapter()), null), url, null, null);
                        listener.onResponse(container, true);
                    }
                }
                // The local path never creates a request, so the returned container is whatever
                // was set before, which is null here.
                return imageContainer;
            } else {
                // The view's tag holds the container of the request last started for it, if one is
                // still pending.
                imageContainer = null != imageView.getTag() && imageView.getTag() instanceof ImageContainer ? (ImageContainer) imageView.getTag() : null;
                String imageUrl = null != imageContainer ? imageContainer.getRequestUrl() : null;

                // When the pending request already targets this URL, nothing is done, so a
                // repeated bind (for example while a list is recycling views) does not restart the
                // load.
                if (null == imageUrl || !imageUrl.equals(url)) {
                    if (null != imageContainer) {
                        // The old request is cancelled so its response cannot overwrite the image
                        // for the new URL.
                        imageContainer.cancelRequest();
                        imageView.setTag(null);
                    }

                    if (null != url && !url.equals("")) {
                        // A caller-supplied Volley listener replaces the built one, and then the
                        // view is only tagged, not filled in by this class.
                        imageContainer = super.get(url,
                                null == listener ? getImageListener(mResources, imageView, placeHolder, mFadeInImage, maxWidth, maxHeight, round, blur, before, after, imgListener) : listener,
                                maxWidth, maxHeight, round, blur, after);
                        // Storing the container lets the next call on this view find and compare
                        // or cancel it.
                        imageView.setTag(imageContainer);
                    } else {
                        if (null != before) {
                            imageView.setScaleType(before);
                        }
                        // With no URL the placeholder is shown at once, and a null placeholder
                        // clears the view.
                        imageView.setImageDrawable(placeHolder);
                        imageView.setTag(null);
                    }
                }
            }
        }
        return imageContainer;
    }

    // Applies rounding and blur to the bitmap.
    protected Bitmap onTransform(Bitmap bm, int maxWidth, int maxHeight, int round, int blur, ImageView.ScaleType after) {
        // A null bitmap is returned unchanged. The size and scale-type arguments are not used
        // here; subclasses may override this to use them.
        if (null != bm) {
            if (round > ROUND_NONE) {
                // The radius is given in dp and converted with the activity's resources; for
                // example round 3 becomes 3 dp in pixels.
                bm = ImageUtil.getRoundedCornerBitmap(bm, CommonUtil.dpToPx(round, mResources));
            } else if (ROUND_CIRCLE == round) {
                bm = ImageUtil.getCircleBitmap(bm);
            }
            if (BLUR_NORMAL == blur) {
                // Blur runs after rounding, so a rounded or circular bitmap is blurred in its
                // cropped shape.
                bm = ImageUtil.fastblur(bm);
            }
        }
        return bm;
    }

    private com.android.volley.toolbox.ImageLoader.ImageListener getImageListener(final Resources resources, final ImageView imageView, Drawable placeHolder,
                                                                                  boolean fadeInImage, final int maxWidth, final int maxHeight, final int round, final int blur,
                                                                                  final ImageView.ScaleType before, final ImageView.ScaleType after, final ImageListener imgListener) {
        // The listener holds the view and the settings for this one request. Each callback clears
        // the tag, marking the request as done.
        return new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                imageView.setTag(null);
                final GifBitmapWrapper gifBitmapWrapper = response.getGifBitmapWrapper();
                if (null != gifBitmapWrapper) {
                    if (null != gifBitmapWrapper.getBitmapResource()) {
                        Bitmap bm = gifBitmapWrapper.getBitmapResource().get();
                        if (null != bm) {
                            // The decoded bitmap goes through onTransform before it is shown, so
                            // rounding and blur are never stored in the cache.
                            bm = onTransform(bm, maxWidth, maxHeight, round, blur, after);
                            if (null != after) {
                                // The view is emptied before the scale type changes, so the
                                // placeholder is never drawn with the final scale type, and a fade
                                // starts from a non-null blank drawable.
                                imageView.setImageDrawable(transparentDrawable);
                                imageView.setScaleType(after);
                            }

                            // Only a late response fades in. An immediate one comes from the
                            // memory cache during the get call and is shown at once, with no
                            // animation.
                            setImageBitmap(imageView, bm, resources, fadeInImage && !isImmediate);
                        } else {
                            if (null != before) {
                                imageView.setScaleType(before);
                            }
                            imageView.setImageDrawable(placeHolder);
                        }
                    } else {
                        // A wrapper without a bitmap resource is treated as a gif. It is started
                        // after being set, so it animates, and it never gets a fade, rounding or
                        // blur.
                        GifDrawable gifDrawable = gifBitmapWrapper.getGifResource().get();
                        if (null != gifDrawable) {
                            if (null != after) {
                                imageView.setScaleType(after);
                            }
                            imageView.setImageDrawable(gifDrawable);
                            gifDrawable.start();
                        } else {
                            if (null != before) {
                                imageView.setScaleType(before);
                            }
                            imageView.setImageDrawable(placeHolder);
                        }
                    }
                    // The custom listener runs after the view is updated, even when the
                    // placeholder was shown because the resource held nothing.
                    if (null != imgListener) {
                        imgListener.onGetGifBitmapWrapper(gifBitmapWrapper);
                    }
                } else {
                    if (null != before) {
                        imageView.setScaleType(before);
                    }
                    imageView.setImageDrawable(placeHolder);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors keep the tag cleared, so a later get with the same URL starts a new
                // request instead of keeping the failed one.
                imageView.setTag(null);
                if (null != before) {
                    imageView.setScaleType(before);
                }
                imageView.setImageDrawable(placeHolder);
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static void setImageBitmap(final ImageView imageView, final Bitmap bitmap, Resources resources, boolean fadeInImage) {
        // If we're fading in, animate the new bitmap.
        if (fadeInImage && CommonUtil.hasHoneycombMR1()) {
            // The view fades out for 125 ms, or jumps at once when it has no drawable, then the
            // bitmap is set and it fades back in for 125 ms.
            imageView.animate().alpha(0f).setDuration(null == imageView.getDrawable() ? 0 : HALF_FADE_IN_TIME)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageView.setImageBitmap(bitmap);
                            // animate() returns the view's single property animator, so the
                            // listener must be removed. Otherwise this end callback would fire
                            // again after the fade-in and loop.
                            imageView.animate().alpha(1f).setDuration(HALF_FADE_IN_TIME).setListener(null);
                        }
                    });
        } else if (fadeInImage) {
            final Drawable initialDrawable;
            if (null != imageView.getDrawable()) {
                initialDrawable = imageView.getDrawable();
            } else {
                initialDrawable = transparentDrawable;
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
            // On older platforms the old drawable (or the blank one) cross-fades into the bitmap
            // over 250 ms.
            final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    initialDrawable,
                    bitmapDrawable
            });
            imageView.setImageDrawable(td);
            td.startTransition(HALF_FADE_IN_TIME * 2);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Builder to generate the display image.
     */
    public static class Builder {

        /**
         * Here -1 means "not set", so the loader's max size is used; 0 means "use the view's
         * layout size".
         */
        private int maxWidth = -1;
        private int maxHeight = -1;
        private int round = ROUND_NONE;
        private int blur = BLUR_NONE;
        private Drawable placeHolder;
        private ImageView.ScaleType beforeScaleType = null;
        private ImageView.ScaleType afterScaleType = null;
        /**
         * -1 selects the explicit placeHolder drawable instead of the loader's list.
         */
        private int placeHolderIndex = -1;
        private String url = null;
        private boolean fadeIn;

        private com.android.volley.toolbox.ImageLoader.ImageListener imageListener = null;
        private ImageLoader.ImageListener imgListener;

        private ImageLoader imageLoader;

        public Builder(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder maxSize(int maxWidth, int maxHeight) {
            maxWidth(maxWidth);
            maxHeight(maxHeight);
            return this;
        }

        public Builder maxSize(int maxSize) {
            maxWidth(maxSize);
            maxHeight(maxSize);
            return this;
        }

        public Builder round(int round) {
            this.round = round;
            return this;
        }

        public Builder blur(int blur) {
            this.blur = blur;
            return this;
        }

        public Builder placeHolder(Drawable placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        public Builder placeHolderIndex(int index) {
            this.placeHolderIndex = index;
            return this;
        }

        public Builder beforeScaleType(ImageView.ScaleType beforeScaleType) {
            this.beforeScaleType = beforeScaleType;
            return this;
        }

        public Builder afterScaleType(ImageView.ScaleType afterScaleType) {
            this.afterScaleType = afterScaleType;
            return this;
        }

        public Builder fadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
            return this;
        }

        public Builder imageListener(com.android.volley.toolbox.ImageLoader.ImageListener listener) {
            this.imageListener = listener;
            return this;
        }

        public Builder imageListener(ImageLoader.ImageListener listener) {
            this.imgListener = listener;
            return this;
        }

        /**
         * A null loader makes this a no-op. The placeholder comes from the loader's list only when
         * an index is set and the list exists; otherwise the explicit placeHolder is used.
         */
        public void get(ImageView imageView) {
            if (null != imageLoader) {
                imageLoader.setFadeInImage(fadeIn);
                imageLoader.get(
                        url,
                        imageView,
                        -1 == placeHolderIndex ? placeHolder : imageLoader.getPlaceHolderDrawables() == null ? placeHolder : imageLoader.getPlaceHolderDrawables().get(placeHolderIndex),
                        getMaxWidth(imageView),
                        getMaxHeight(imageView),
                        round,
                        blur,
                        beforeScaleType,
                        afterScaleType,
                        imageListener,
                        imgListener);
            }
        }

        private int getMaxWidth(ImageView imageView) {
            // Worked case: maxWidth unset (-1) and loader width 0 gives 0, so the layout width is
            // used; with lp.width 200 the result is 200.
            int width = -1 == maxWidth ? imageLoader.getMaxImageWidth() : maxWidth;
            return 0 == width ? getImageViewLayoutParamsWidth(imageView) : width;
        }

        private int getMaxHeight(ImageView imageView) {
            int height = -1 == maxHeight ? imageLoader.getMaxImageHeight() : maxHeight;
            return 0 == height ? getImageViewLayoutParamsHeight(imageView) : height;
        }

        private int getImageViewLayoutParamsWidth(ImageView imageView) {
            if (null != imageView) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                // Only positive layout sizes count. MATCH_PARENT (-1) and WRAP_CONTENT (-2) give
                // 0, which means no size limit from the view.
                if (null != lp && lp.width > 0) {
                    return lp.width;
                }
            }
            return 0;
        }

        private int getImageViewLayoutParamsHeight(ImageView imageView) {
            if (null != imageView) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                // Same rule as the width: only a fixed positive layout height is used, and every
                // other case gives 0.
                if (null != lp && lp.height > 0) {
                    return lp.height;
                }
            }
            return 0;
        }
    }
}

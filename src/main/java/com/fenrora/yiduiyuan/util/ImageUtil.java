package com.fenrora.yiduiyuan.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Loads pictures into ImageViews with Glide. A model is either a URL string or a drawable id. The
 * boolean of showImg asks for a circle crop (avatars); without it the picture is drawn as the view's
 * scale type says, or centre-cropped with rounded corners when a corner radius in px is given.
 */
public class ImageUtil {

    public static void showImg(Context context, String url, ImageView imageView) {
        load(context, url, imageView, new RequestOptions());
    }

    public static void showImg(Context context, int resId, ImageView imageView) {
        load(context, resId, imageView, new RequestOptions());
    }

    public static void showImg(Context context, String url, ImageView imageView, boolean circle) {
        load(context, url, imageView, options(circle, 0));
    }

    public static void showImg(Context context, int resId, ImageView imageView, boolean circle) {
        load(context, resId, imageView, options(circle, 0));
    }

    /**
     * radius is in pixels and applies only when circle is false; a circle crop ignores it.
     */
    public static void showImg(Context context, String url, ImageView imageView, boolean circle, int radius) {
        load(context, url, imageView, options(circle, radius));
    }

    public static void showImg(Context context, int resId, ImageView imageView, boolean circle, int radius) {
        load(context, resId, imageView, options(circle, radius));
    }

    /**
     * Centre-cropped and blurred, for backgrounds behind an avatar.
     */
    public static void showBlurImg(Context context, String url, ImageView imageView) {
        load(context, url, imageView, blurOptions());
    }

    public static void showBlurImg(Context context, int resId, ImageView imageView) {
        load(context, resId, imageView, blurOptions());
    }

    /**
     * Skips both the memory and the disk cache, so the picture is fetched again on every call (used
     * for banners whose content changes under a fixed address).
     */
    public static void showImgWithoutMemory(Context context, String url, ImageView imageView) {
        load(context, url, imageView, new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE));
    }

    private static RequestOptions options(boolean circle, int radius) {
        if (circle) {
            return RequestOptions.circleCropTransform();
        }
        if (radius > 0) {
            return new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
        }
        return new RequestOptions();
    }

    private static RequestOptions blurOptions() {
        return new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new BlurTransformation(12, 4)));
    }

    /**
     * A null view, or a context whose activity is finishing or destroyed, makes this a no-op:
     * Glide refuses loads for a destroyed activity.
     */
    private static void load(Context context, Object model, ImageView imageView, RequestOptions options) {
        if (imageView == null) {
            return;
        }
        if (context == null) {
            context = imageView.getContext();
        }
        Activity activity = findActivity(context);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        try {
            RequestManager manager = Glide.with(context);
            // A drawable id goes through load(Integer), which also keys the cache by the app's
            // resources; anything else is a URL string.
            RequestBuilder<Drawable> request = model instanceof Integer
                    ? manager.load((Integer) model)
                    : manager.load((String) model);
            request.apply(options).into(imageView);
        } catch (IllegalArgumentException e) {
            // Thrown by Glide when the host went away between the check above and the load.
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Scales the picture down by sampling, box-blurs it with the given radius and hands the small
     * bitmap back; the view scales it up again, which adds to the blur.
     */
    private static class BlurTransformation extends BitmapTransformation {

        private static final String ID = "com.fenrora.yiduiyuan.util.ImageUtil.BlurTransformation";

        private final int radius;
        private final int sampling;

        BlurTransformation(int radius, int sampling) {
            this.radius = radius;
            this.sampling = sampling;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = Math.max(1, toTransform.getWidth() / sampling);
            int height = Math.max(1, toTransform.getHeight() / sampling);
            Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setHasAlpha(true);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(1f / sampling, 1f / sampling);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(toTransform, 0, 0, paint);
            canvas.setBitmap(null);

            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            boxBlur(pixels, width, height, radius);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        /**
         * Two passes of a running-sum box blur, horizontal then vertical, on ARGB pixels.
         */
        private static void boxBlur(int[] pixels, int width, int height, int radius) {
            int[] temp = new int[pixels.length];
            blurPass(pixels, temp, width, height, radius, true);
            blurPass(temp, pixels, width, height, radius, false);
        }

        private static void blurPass(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
            int lines = horizontal ? height : width;
            int length = horizontal ? width : height;
            int window = radius * 2 + 1;
            for (int line = 0; line < lines; line++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int i = -radius; i <= radius; i++) {
                    int p = in[index(line, clamp(i, length), width, horizontal)];
                    a += (p >>> 24);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                for (int i = 0; i < length; i++) {
                    out[index(line, i, width, horizontal)] = (int) ((a / window) << 24 | (r / window) << 16
                            | (g / window) << 8 | (b / window));
                    int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                    int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                    a += (entering >>> 24) - (leaving >>> 24);
                    r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                    g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                    b += (entering & 0xff) - (leaving & 0xff);
                }
            }
        }

        private static int clamp(int i, int length) {
            return i < 0 ? 0 : (i >= length ? length - 1 : i);
        }

        private static int index(int line, int i, int width, boolean horizontal) {
            return horizontal ? line * width + i : i * width + line;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update((ID + radius + "_" + sampling).getBytes(Charset.forName("UTF-8")));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation
                    && ((BlurTransformation) o).radius == radius
                    && ((BlurTransformation) o).sampling == sampling;
        }

        @Override
        public int hashCode() {
            return ID.hashCode() + radius * 1000 + sampling * 10;
        }
    }
}

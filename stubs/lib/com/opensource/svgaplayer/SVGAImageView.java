// Stand-in for the SVGA player library: an ImageView that plays no animation.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * startAnimation() shows nothing; a short while later it reports SVGACallback.onFinished on the
 * main thread, as a played-out animation would, so the callers' queues move on.
 */
public class SVGAImageView extends ImageView {

    /** How long a "played" animation lasts, in milliseconds. */
    private static final long PLAY_MILLIS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SVGACallback callback;

    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onFinished();
            }
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void startAnimation() {
        mainHandler.removeCallbacks(finish);
        mainHandler.postDelayed(finish, PLAY_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        mainHandler.removeCallbacks(finish);
        super.onDetachedFromWindow();
    }
}

// Stand-in for the SVGA player library: playback events of an SVGAImageView.
package com.opensource.svgaplayer;

/**
 * Listener set with SVGAImageView.setCallback. The stand-in view only ever reports onFinished.
 */
public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}

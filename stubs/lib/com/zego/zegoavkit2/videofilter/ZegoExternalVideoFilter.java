// Stand-in for the Zego audio/video kit: registration of an external video filter; does nothing.
package com.zego.zegoavkit2.videofilter;

/**
 * No video is captured, so the factory is never asked for a filter.
 */
public class ZegoExternalVideoFilter {

    private ZegoExternalVideoFilter() {
    }

    /** Sets (or with null clears) the filter factory of a publishing channel. */
    public static void setVideoFilterFactory(ZegoVideoFilterFactory factory, int channel) {
    }
}

// Stand-in for the Zego audio/video kit: base type of the external video filter factories.
package com.zego.zegoavkit2.videofilter;

/**
 * What ZegoExternalVideoFilter.setVideoFilterFactory accepts; the stand-in creates no filters.
 */
public abstract class ZegoVideoFilterFactory {
}

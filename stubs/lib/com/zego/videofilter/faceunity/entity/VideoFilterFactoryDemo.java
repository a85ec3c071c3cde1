// Stand-in for the sample filter factory that joins FURenderer to the Zego video filter: creates nothing.
package com.zego.videofilter.faceunity.entity;

import com.zego.videofilter.faceunity.FURenderer;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;

/**
 * Factory handed to ZegoExternalVideoFilter.setVideoFilterFactory.
 */
public class VideoFilterFactoryDemo extends ZegoVideoFilterFactory {

    /** How frames reach the filter. */
    public enum FilterType {
        FilterType_ASYNCI420Mem
    }

    private final FilterType type;
    private final FURenderer renderer;

    public VideoFilterFactoryDemo(FilterType type, FURenderer renderer) {
        this.type = type;
        this.renderer = renderer;
    }
}

// Stand-in for the Zego live-room SDK: extra audio mixed into a published stream.
package com.zego.zegoliveroom.entity;

/**
 * Returned from IZegoLivePublisherCallback.onAuxCallback; the callers return null.
 */
public class AuxData {
}

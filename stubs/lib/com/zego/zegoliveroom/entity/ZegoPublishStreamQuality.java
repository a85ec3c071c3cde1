// Stand-in for the Zego live-room SDK: quality report of the published stream.
package com.zego.zegoliveroom.entity;

/**
 * Passed to onPublishQualityUpdate; the callers read nothing from it.
 */
public class ZegoPublishStreamQuality {
}

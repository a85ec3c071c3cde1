// Stand-in for the Zego live-room SDK: quality report of a played stream.
package com.zego.zegoliveroom.entity;

/**
 * Passed to onPlayQualityUpdate; the callers read nothing from it.
 */
public class ZegoPlayStreamQuality {
}

// Stand-in for the SVGA player library: a parsed animation that holds no frames.
package com.opensource.svgaplayer;

/**
 * Result handed to SVGAParser.ParseCompletion.onComplete; it carries nothing.
 */
public class SVGAVideoEntity {

    SVGAVideoEntity() {
    }
}

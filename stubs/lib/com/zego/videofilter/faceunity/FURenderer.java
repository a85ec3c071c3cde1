// Stand-in for the face-beautifying renderer used by the Zego video filter: renders nothing.
package com.zego.videofilter.faceunity;

import android.content.Context;

/**
 * Built through FURenderer.Builder; holds its settings only.
 */
public class FURenderer {

    private final int maxFaces;
    private final int inputTextureType;

    private FURenderer(int maxFaces, int inputTextureType) {
        this.maxFaces = maxFaces;
        this.inputTextureType = inputTextureType;
    }

    /** Collects the renderer settings. */
    public static class Builder {

        private final Context context;
        private int maxFaces = 1;
        private int inputTextureType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public Builder inputTextureType(int inputTextureType) {
            this.inputTextureType = inputTextureType;
            return this;
        }

        public FURenderer build() {
            return new FURenderer(maxFaces, inputTextureType);
        }
    }
}

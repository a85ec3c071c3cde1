package com.fenrora.yiduiyuan.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to bytes for WeChat share thumbnails. The SDK rejects a mini-program cover over 128 KB
 * and any other thumbnail over 32 KB, so the picture is re-encoded until it fits.
 */
public class FileUtil {

    private static final int MINI_PROGRAM_THUMB_LIMIT = 128 * 1024;
    private static final int THUMB_LIMIT = 32 * 1024;

    /**
     * JPEG bytes of bmp, at most 128 KB (mini-program cover). The bitmap is not recycled. A null
     * or recycled bitmap gives an empty array.
     */
    public static byte[] parseBmpToBytes(Bitmap bmp) {
        return compress(bmp, MINI_PROGRAM_THUMB_LIMIT);
    }

    /**
     * JPEG bytes of bmp, at most 32 KB (web page or image thumbnail). The bitmap is not recycled.
     */
    public static byte[] parseBmpToBytes2(Bitmap bmp) {
        return compress(bmp, THUMB_LIMIT);
    }

    /**
     * Lowers the JPEG quality from 90 in steps of 10 down to 10; if that is still too big the
     * picture is halved in size and tried again.
     */
    private static byte[] compress(Bitmap bmp, int limit) {
        if (bmp == null || bmp.isRecycled()) {
            return new byte[0];
        }
        Bitmap current = bmp;
        byte[] bytes = new byte[0];
        while (true) {
            for (int quality = 90; quality >= 10; quality -= 10) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                bytes = out.toByteArray();
                if (bytes.length <= limit) {
                    break;
                }
            }
            if (bytes.length <= limit || current.getWidth() <= 1 || current.getHeight() <= 1) {
                break;
            }
            Bitmap smaller = Bitmap.createScaledBitmap(current,
                    Math.max(1, current.getWidth() / 2), Math.max(1, current.getHeight() / 2), true);
            if (current != bmp) {
                current.recycle();
            }
            current = smaller;
        }
        if (current != bmp) {
            current.recycle();
        }
        return bytes;
    }
}

// Stand-in for the PictureSelector library: picks an image with the system gallery or camera app.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * getByAlbum/getByCamera start the system picker from an activity; that activity hands its
 * onActivityResult arguments to onActivityResult here, which gives the picked image as a file path
 * (a copy in the app's cache directory) or null. The camera result is the app's small preview
 * image, since no output file is passed to it.
 */
public class PictureSelectUtils {

    /** Request code of getByAlbum. */
    public static final int GET_BY_ALBUM = 0x2A01;
    /** Request code of getByCamera. */
    public static final int GET_BY_CAMERA = 0x2A02;

    private PictureSelectUtils() {
    }

    public static void getByAlbum(Activity activity) {
        activity.startActivityForResult(albumIntent(), GET_BY_ALBUM);
    }

    public static void getByCamera(Activity activity) {
        activity.startActivityForResult(cameraIntent(), GET_BY_CAMERA);
    }

    /**
     * The picked image's file path for a result of getByAlbum or getByCamera; null for other
     * request codes, a cancelled pick or an unreadable image.
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != GET_BY_ALBUM && requestCode != GET_BY_CAMERA) {
            return null;
        }
        return resultPath(activity, requestCode == GET_BY_CAMERA, resultCode, data);
    }

    static Intent albumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    static Intent cameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /** Copies the picked image (a content Uri, or the camera's preview bitmap) into a cache file. */
    static String resultPath(Context context, boolean camera, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try {
            if (camera) {
                Object preview = data.getExtras() == null ? null : data.getExtras().get("data");
                if (!(preview instanceof Bitmap)) {
                    return null;
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) preview).compress(Bitmap.CompressFormat.JPEG, 95, out);
                } finally {
                    out.close();
                }
            } else {
                Uri uri = data.getData();
                if (uri == null) {
                    return null;
                }
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}

/*
 * Shows a single zoomable image for the "path" argument, loading it through ImageUtil into a
 * PhotoView. Web addresses are rewritten before loading, and any other value is turned into a CDN
 * address. A tap on the photo finishes the hosting activity.
 */
package com.fenrora.yiduiyuan.module.part3.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.ImageUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewFragment extends Fragment {

    private static final String TAG = "PhotoViewFragment";
    private String path;
    private Context activity;

    public static PhotoViewFragment newInstance(Bundle args) {
        PhotoViewFragment fragment = new PhotoViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // The path is read as soon as arguments are set, so the Bundle is expected to carry "path"
        // before onCreateView runs.
        path = args.getString("path");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);

        // In web URLs every "/132" and "/64" becomes "/0", so ".../avatar/132" loads as
        // ".../avatar/0". Any other value is treated as a file name and prefixed with the CDN path
        // and "big_".
        if (path.startsWith("http")) {
            path = path.replace("/132", "/0");
            path = path.replace("/64","/0");
            ImageUtil.showImg(activity, path, photoView);
        } else {
            ImageUtil.showImg(activity, "https://cdn.example/user/avatar/v1/big_" + path, photoView);
        }
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Only an Activity context can be finished; with any other context the tap has no
                // effect.
                if (activity instanceof Activity) {
                    ((Activity) activity).finish();
                }
            }

            public void onOutsidePhotoTap() {

            }
        });


        return view;
    }
}

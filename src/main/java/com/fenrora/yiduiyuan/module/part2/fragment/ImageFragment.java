package com.fenrora.yiduiyuan.module.part2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.module.common.ImageActivity;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

/**
 * One page of a profile's photo pager: the image at the "path" argument (a full URL), filling the
 * page. Tapping it opens the image full screen.
 */
public class ImageFragment extends Fragment {

    private Context activity;
    private String path;

    public static ImageFragment newInstance(Bundle bundle) {
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_page, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        if (getArguments() != null) {
            path = getArguments().getString("path");
        }
        // Without a path the page stays blank and does nothing on a tap.
        if (FormatUtil.isNotEmpty(path)) {
            ImageUtil.showImg(activity, path, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(path);
                    ImageActivity.startActivity(activity, list, path);
                }
            });
        }
        return view;
    }
}

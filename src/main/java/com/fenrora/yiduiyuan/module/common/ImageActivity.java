/*
 * Pager of images built from a list of paths plus the path to show first. initView creates one
 * PhotoViewFragment for each non-empty path. It then opens the pager on the chosen image, with the
 * index corrected for any entries that were skipped.
 */
package com.fenrora.yiduiyuan.module.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_FragPagerAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.part3.fragment.PhotoViewFragment;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

public class ImageActivity extends BaseActivity {

    private String path;
    private ArrayList<String> mList;

    /**
     * The list is stored as the extra "list" and read back in parseIntent with
     * getStringArrayListExtra.
     */
    public static void startActivity(Context context, ArrayList<String> mList, String path) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("list", mList);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent() {
        path = getIntent().getStringExtra("path");
        mList = getIntent().getStringArrayListExtra("list");
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_image;
    }


    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View testView) {
                onBackPressed();
            }
        });

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        ArrayList<Fragment> list = new ArrayList<>();
        // indexOf returns the first matching position, or -1 when path is not in the list.
        int curIndex = mList.indexOf(path);
        for(int i = 0; i < mList.size(); i++) {
            if(FormatUtil.isNotEmpty(mList.get(i))) {
                Bundle bundle = new Bundle();
                bundle.putString("path", mList.get(i));
                list.add(PhotoViewFragment.newInstance(bundle));
            } else if(i < curIndex) {
                curIndex--;
            }
        }

        pager.setAdapter(new YDY_FragPagerAdapter(getSupportFragmentManager(), list));
        // Keeps every page's fragment alive rather than recreating neighbouring pages as the user
        // swipes.
        pager.setOffscreenPageLimit(list.size());
        // Passing false jumps to the start page without the scroll animation.
        pager.setCurrentItem(curIndex, false);
    }
}

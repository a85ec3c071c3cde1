package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.fenrora.yiduiyuan.adapter.TrendPicAdapter;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.common.ImageActivity;

import java.util.ArrayList;

/**
 * The pictures of a trend, comment or reply in a grid: one picture takes the whole width, two or
 * four go two a row, any other count three a row. Tapping a picture opens them all full screen at
 * that one.
 */
public class CustomTrendPic extends RecyclerView {

    private ArrayList<String> mList;
    private TrendPicAdapter adapter;
    private GridLayoutManager layoutManager;

    public CustomTrendPic(Context context) {
        super(context);
        init(context);
    }

    public CustomTrendPic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTrendPic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        mList = new ArrayList<>();
        layoutManager = new GridLayoutManager(context, 3);
        setLayoutManager(layoutManager);
        // The grid sits inside list rows, so it must not scroll on its own.
        setNestedScrollingEnabled(false);
        adapter = new TrendPicAdapter(context, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                if (position < mList.size()) {
                    ImageActivity.startActivity(getContext(), new ArrayList<>(mList), mList.get(position));
                }
            }
        });
        setAdapter(adapter);
    }

    /**
     * Shows these pictures instead of the previous ones. The list is copied, so later changes to it
     * show only after another call. A null list shows nothing.
     */
    public void setData(ArrayList<String> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        switch (mList.size()) {
            case 1:
                layoutManager.setSpanCount(1);
                break;
            case 2:
            case 4:
                layoutManager.setSpanCount(2);
                break;
            default:
                layoutManager.setSpanCount(3);
                break;
        }
        adapter.setData(mList);
    }
}

/*
 * Shows a list of image names as pictures in item_login_tag rows. Each picture is loaded from a
 * fixed background base address with the name appended. There is no click handling. The
 * constructor accepts any List, while setData takes an ArrayList. Both only store the reference,
 * and setData then rebinds every row.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class YDY_LoginTagAdapter extends RecyclerView.Adapter<YDY_LoginTagAdapter.LoginTagViewHolder> {
    private List<String> mList;
    private Context mContext;

    public YDY_LoginTagAdapter(Context context, List<String> list)
    {
        mList = list;
        mContext = context;
    }

    @NonNull
    @Override
    public LoginTagViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new LoginTagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_login_tag, viewGroup, false));
    }

    public void setData(ArrayList<String> list)
    {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LoginTagViewHolder viewHolder, int i) {
        // Each entry is appended to the fixed base address as given, with no "http" check like the
        // avatar adapters use. The extra argument is FormatUtil.Dp2Px for 4dp, so the value
        // follows the screen density.
        ImageUtil.showImg(mContext, "https://cdn.example/pic/bg/" + (String)mList.get(i), viewHolder.icon, false, FormatUtil.Dp2Px(mContext, 4F));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads from a missing list.
        return mList == null? 0 : mList.size();
    }

    static class LoginTagViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        private LoginTagViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
        }
    }
}

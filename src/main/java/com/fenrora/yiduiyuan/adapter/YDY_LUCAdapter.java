/*
 * Renders LUCResponse entries as item_luc rows. Each row has an avatar, a nickname that may be
 * shortened, a small badge chosen by type, and three count labels built from getFemale, getMale
 * and, for some types, getSupervisor. Only the fun view is clickable, and its handler receives the
 * row position. setData swaps the list and rebinds every row, and a null list counts as empty.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.LUCResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_LUCAdapter extends RecyclerView.Adapter<YDY_LUCAdapter.LUCViewHolder> {
    /**
     * The list is kept by reference. Changes to it need setData or another notify call before rows
     * refresh.
     */
    private ArrayList<LUCResponse> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public YDY_LUCAdapter(Context context, ArrayList<LUCResponse> list, OnItemClickHandler handler)
    {
        mList = list;
        mContext = context;
        onItemClickHandler = handler;
    }

    @NonNull
    @Override
    public LUCViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new LUCViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_luc, viewGroup, false));
    }

    public void setData(ArrayList<LUCResponse> list)
    {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LUCViewHolder viewHolder, int i) {
        // Avatar rule: a non-empty value starting with "http" is used as is. Any other non-empty
        // value is appended to the fixed avatar base address. An empty value shows the girl
        // picture for gender 2 and the boy picture otherwise.
        LUCResponse lucResponse = mList.get(i);
        if(FormatUtil.isNotEmpty(lucResponse.getAvatar()))
        {
            if(lucResponse.getAvatar().startsWith("http"))
            {
                ImageUtil.showImg(mContext, lucResponse.getAvatar(), viewHolder.icon, true);
            } else
            {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + lucResponse.getAvatar(), viewHolder.icon, true);
            }
        } else
        if(lucResponse.getGender() == 2)
        {
            ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.icon, true);
        } else
        {
            ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.icon, true);
        }
        // A name longer than five characters goes through FormatUtil.subString with 4. For
        // example, a six-character name is cut with limit 4, while a five-character name is shown
        // whole. A value that FormatUtil.isNotEmpty rejects is passed to setText unchanged.
        if(FormatUtil.isNotEmpty(lucResponse.getNickName()))
        {
            if(lucResponse.getNickName().length() > 5)
            {
                viewHolder.title.setText(FormatUtil.subString(lucResponse.getNickName(), 4));
            } else
            {
                viewHolder.title.setText(lucResponse.getNickName());
            }
        } else
        {
            viewHolder.title.setText(lucResponse.getNickName());
        }
        // The badge is hidden first, and only types 0, 2 and 3 turn it back on. Without this
        // reset, a recycled row of another type would keep the previous badge.
        viewHolder.iconSub.setVisibility(View.GONE);
        // Types 0 and 3 share one badge and a supervisor line. With type 3 and a supervisor count
        // of 7, info3 shows the fixed prefix followed by "7". Type 2 uses a different badge and
        // leaves info3 empty. Any other type keeps the badge hidden and info3 empty. Every case
        // writes info3, so its text never carries over from an earlier row.
        switch(lucResponse.getType())
        {
        case 2:
            viewHolder.iconSub.setVisibility(View.VISIBLE);
            ImageUtil.showImg(mContext, R.drawable.icon_dd_new, viewHolder.iconSub, false);
            viewHolder.info3.setText("");
            break;

        case 3:
            viewHolder.iconSub.setVisibility(View.VISIBLE);
            ImageUtil.showImg(mContext, R.drawable.icon_jdd_new, viewHolder.iconSub, false);
            viewHolder.info3.setText(String.format("\u7763\u5BFC:%s", new Object[] {
                Integer.valueOf(lucResponse.getSupervisor())
            }));
            break;

        case 0:
            viewHolder.iconSub.setVisibility(View.VISIBLE);
            ImageUtil.showImg(mContext, R.drawable.icon_jdd_new, viewHolder.iconSub, false);
            viewHolder.info3.setText(String.format("\u7763\u5BFC:%s", new Object[] {
                Integer.valueOf(lucResponse.getSupervisor())
            }));
            break;

        default:
            viewHolder.info3.setText("");
            break;
        }
        // info1 and info2 are filled for every type, from the female and male counts. Each is a
        // fixed prefix followed by the number in decimal.
        viewHolder.info1.setText(String.format("\u7EA2\u5A18:%s", new Object[] {
            Integer.valueOf(lucResponse.getFemale())
        }));
        viewHolder.info2.setText(String.format("\u6708\u8001:%s", new Object[] {
            Integer.valueOf(lucResponse.getMale())
        }));
        // The listener captures i, so the handler gets the position from the last bind of this
        // row.
        viewHolder.fun.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onItemClickHandler.onItemClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null? 0 : mList.size();
    }

    static class LUCViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView iconSub;
        TextView title;
        TextView info1;
        TextView info2;
        TextView info3;
        View fun;

        private LUCViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            iconSub = (ImageView) view.findViewById(R.id.item_icon_sub);
            title = (TextView) view.findViewById(R.id.item_title);
            info1 = (TextView) view.findViewById(R.id.item_info1);
            info2 = (TextView) view.findViewById(R.id.item_info2);
            info3 = (TextView) view.findViewById(R.id.item_info3);
            fun = view.findViewById(R.id.item_fun);
        }
    }
}

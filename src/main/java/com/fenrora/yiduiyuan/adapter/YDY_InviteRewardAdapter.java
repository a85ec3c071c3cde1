/*
 * Binds a list of InviteResponse.Invite entries into item_invite_money_list rows. Each row shows
 * an avatar, a nickname and up to three action views. The constructor takes four click handlers,
 * one for each tappable view. onBindViewHolder sets the row's content and then wires each tappable
 * view to its handler with the row position. setData swaps the whole list and rebinds every row.
 * getItemCount treats a null list as empty, so the adapter can be attached before any data
 * arrives.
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
import com.fenrora.yiduiyuan.response.shortResponse.InviteResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_InviteRewardAdapter extends RecyclerView.Adapter<YDY_InviteRewardAdapter.InviteRewardViewHolder> {
    /**
     * The list is only assigned, never copied. Changes the caller makes to it show up only after
     * setData or another notify call.
     */
    private ArrayList<InviteResponse.Invite> mList;
    private Context mContext;
    /**
     * Handlers map to views by order: this one to icon, 1 to fun1, 2 to fun2 and 3 to fun3.
     */
    private OnItemClickHandler onItemClickHandler;
    private OnItemClickHandler onItemClickHandler1;
    private OnItemClickHandler onItemClickHandler2;
    private OnItemClickHandler onItemClickHandler3;

    public YDY_InviteRewardAdapter(Context context, ArrayList<InviteResponse.Invite> list, OnItemClickHandler handler, OnItemClickHandler handler1, OnItemClickHandler handler2, OnItemClickHandler handler3)
    {
        mList = list;
        mContext = context;
        onItemClickHandler = handler;
        onItemClickHandler1 = handler1;
        onItemClickHandler2 = handler2;
        onItemClickHandler3 = handler3;
    }

    @NonNull
    @Override
    public InviteRewardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the layout's own params take effect.
        return new InviteRewardViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_invite_money_list, viewGroup, false));
    }

    public void setData(ArrayList<InviteResponse.Invite> list)
    {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull InviteRewardViewHolder viewHolder, int i) {
        // Avatar choice: a non-empty value starting with "http" is loaded as given. Any other
        // non-empty value is appended to the fixed avatar base address. An empty value falls back
        // to a bundled picture: girl for gender 2, boy for any other gender, including 0.
        InviteResponse.Invite invite = mList.get(i);
        if(FormatUtil.isNotEmpty(invite.getAvatar()))
        {
            if(invite.getAvatar().startsWith("http"))
            {
                ImageUtil.showImg(mContext, invite.getAvatar(), viewHolder.icon, true);
            } else
            {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + invite.getAvatar(), viewHolder.icon, true);
            }
        } else
        if(invite.getGender() == 2)
        {
            ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.icon, true);
        } else
        {
            ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.icon, true);
        }
        // chargeBack picks the action view. For -1 and 0, fun2 is shown with its own text and
        // background and fun3 is hidden. Any other value, for example 5, hides fun2 and shows
        // fun3. Every branch sets both visibilities, so a recycled row always gets the current
        // row's state.
        switch(invite.getChargeBack())
        {
        case -1: 
            viewHolder.fun2.setText("\u5DF2\u9886\u53D6");
            viewHolder.fun2.setBackgroundResource(R.drawable.bg_online_tag0);
            viewHolder.fun2.setVisibility(View.VISIBLE);
            viewHolder.fun3.setVisibility(View.GONE);
            break;

        case 0:
            viewHolder.fun2.setText("\u4E00\u952E\u5524\u9192");
            viewHolder.fun2.setBackgroundResource(R.drawable.bg_online_tag3);
            viewHolder.fun2.setVisibility(View.VISIBLE);
            viewHolder.fun3.setVisibility(View.GONE);
            break;

        default:
            viewHolder.fun2.setVisibility(View.GONE);
            viewHolder.fun3.setVisibility(View.VISIBLE);
            break;
        }
        // The nickname goes through FormatUtil.subString with 6 as its limit.
        viewHolder.title.setText(FormatUtil.subString(invite.getNickName(), 6));
        // Listeners are replaced on each bind and capture the position i. A handler therefore
        // receives the adapter index the row had when it was last bound.
        viewHolder.icon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onItemClickHandler.onItemClick(i);
            }
        });
        viewHolder.fun1.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onItemClickHandler1.onItemClick(i);
            }
        });
        viewHolder.fun2.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onItemClickHandler2.onItemClick(i);
            }
        });
        viewHolder.fun3.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                onItemClickHandler3.onItemClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder and mList.get are not reached until
        // data is set.
        return mList == null? 0 : mList.size();
    }

    static class InviteRewardViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView fun2;
        View fun1;
        View fun3;

        /**
         * The child views are looked up once per inflated row. fun1 and fun3 are only clicked or
         * toggled, so they stay plain Views. fun2 is a TextView because its text changes.
         */
        private InviteRewardViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            title = (TextView) view.findViewById(R.id.item_title);
            fun1 = view.findViewById(R.id.item_fun1);
            fun2 = (TextView) view.findViewById(R.id.item_fun2);
            fun3 = view.findViewById(R.id.item_fun3);
        }
    }
}

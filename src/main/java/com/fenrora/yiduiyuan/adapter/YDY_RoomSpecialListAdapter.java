/*
 * Binds special rooms to cards in a RecyclerView. Each card shows the owner's avatar and name, a
 * title and background chosen by room type, and up to six member avatars. The adapter holds a list
 * that setData replaces whole, inflates one card layout per holder, and in onBindViewHolder fills
 * the cached views and passes row taps to an optional handler. Member avatars go through the
 * private showImg helper, which builds full addresses from relative names the same way the owner
 * avatar does. getItemCount treats a null list as empty.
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
import com.fenrora.yiduiyuan.response.socketResponse.XQSpecialList;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_RoomSpecialListAdapter extends RecyclerView.Adapter<YDY_RoomSpecialListAdapter.RoomSpecialListViewHolder> {

    /**
     * Rows to show, replaced whole by setData; null counts as no rows.
     */
    private ArrayList<XQSpecialList.RoomList> mList;

    private Context mContext;

    /**
     * Optional; a null handler makes taps do nothing.
     */
    private OnItemClickHandler onItemClickHandler;

    public YDY_RoomSpecialListAdapter(Context mContext    ,    ArrayList<XQSpecialList.RoomList> mList,  OnItemClickHandler onItemClickHandler1 ) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler1;
    }

    @NonNull
    @Override
    public RoomSpecialListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_xq_card_special, parent, false);
        return new RoomSpecialListViewHolder(view);
    }

    /**
     * Stores the given list reference, not a copy, and redraws every row.
     */
    public void setData(ArrayList<XQSpecialList.RoomList> mList    ){
        this.mList = mList ;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RoomSpecialListViewHolder holder, final int position) {
        XQSpecialList.RoomList data = mList.get(position);

        // Full "http" addresses are loaded as given, and other non-empty names get the fixed
        // avatar base path. With no avatar, gender 2 picks the girl default and any other value
        // picks the boy default.
        if (FormatUtil.isNotEmpty(data.getOwnerAvatar())){
            if (data.getOwnerAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, data.getOwnerAvatar(), holder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.example/user/avatar/v1/" + data.getOwnerAvatar(), holder.icon, true);
            }
        }else{
            if (data.getOwnerGender()==2){
                ImageUtil.showImg(mContext,R.drawable.default_girl,holder.icon,true);
            }else {
                ImageUtil.showImg(mContext,R.drawable.default_boy,holder.icon,true);
            }
        }

        // These three images are the same for every row.
        ImageUtil.showImg(mContext,R.drawable.icon_room3,holder.tag,false);
        ImageUtil.showImg(mContext,R.drawable.tag_room,holder.tag11,false);
        ImageUtil.showImg(mContext,R.drawable.tag_room,holder.tag22,false);

        // The room tag is hidden first and only type "5" shows it again, so a recycled holder
        // never keeps it from an earlier row.
        holder.roomTag.setVisibility(View.GONE);
        // A null type is mapped to an empty string because switching on a null String throws
        // NullPointerException. Types "3" and "4" share the first title, with the background
        // chosen by owner gender, and "5" uses the seven-person title. Any other type, including
        // the empty string, leaves the title and background as the holder last had them.
        switch (data.getRoomType() == null ? "" : data.getRoomType()){
            case "3":
            case "4":
                holder.title.setText("非诚勿扰");
                if (data.getOwnerGender()==2) {
                    holder.back.setBackgroundResource(R.drawable.bg_room4);
                }else{
                    holder.back.setBackgroundResource(R.drawable.bg_room3);
                }
                break;
            case "5":
                holder.title.setText("七人天使场");
                holder.roomTag.setVisibility(View.VISIBLE);
                holder.back.setBackgroundResource(R.drawable.bg_room7);
                break;
        }


        // Prefixes the owner name with an owner label; a null name is formatted as the text
        // "null".
        holder.titleSub.setText(String.format("房主：%s",data.getOwnerName()));
        ArrayList<String> avatars = data.getAvatars();

        if (avatars != null && avatars.size() > 0) {


            // Empty entries are dropped first so that the slots fill without gaps.
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0 ; i < avatars.size(); i++){
                if (FormatUtil.isNotEmpty(avatars.get(i))){
                    strings.add(avatars.get(i));
                }
            }

            // Fills the slots from img4 down to img01, taking the filtered avatars from the last
            // one backwards, so at most the last six are shown. When the index runs below zero,
            // the slot for that step and all lower slots are hidden. For example, with three
            // avatars A, B and C, img4 shows C, img3 shows B and img2 shows A, and the next step
            // hides img1, img0 and img01.
            if (strings.size() > 0) {
                int nowIndex;
                nowIndex = strings.size() - 1;

                if (nowIndex > -1 && FormatUtil.isNotEmpty(strings.get(nowIndex))) {
                    holder.img4.setVisibility(View.VISIBLE);
                    showImg(holder.img4, strings.get(nowIndex));
                } else {
                    holder.img01.setVisibility(View.GONE);
                    holder.img0.setVisibility(View.GONE);
                    holder.img1.setVisibility(View.GONE);
                    holder.img2.setVisibility(View.GONE);
                    holder.img3.setVisibility(View.GONE);
                    holder.img4.setVisibility(View.GONE);
                }

                // Each step moves one avatar back and one slot down.
                nowIndex--;
                if (nowIndex > -1 && FormatUtil.isNotEmpty(strings.get(nowIndex))) {
                    holder.img3.setVisibility(View.VISIBLE);
                    showImg(holder.img3, strings.get(nowIndex));
                } else {
                    holder.img01.setVisibility(View.GONE);
                    holder.img0.setVisibility(View.GONE);
                    holder.img1.setVisibility(View.GONE);
                    holder.img2.setVisibility(View.GONE);
                    holder.img3.setVisibility(View.GONE);
                }

                nowIndex--;
                if (nowIndex > -1 && FormatUtil.isNotEmpty(strings.get(nowIndex))) {
                    holder.img2.setVisibility(View.VISIBLE);
                    showImg(holder.img2, strings.get(nowIndex));
                } else {
                    holder.img01.setVisibility(View.GONE);
                    holder.img0.setVisibility(View.GONE);
                    holder.img1.setVisibility(View.GONE);
                    holder.img2.setVisibility(View.GONE);
                }

                nowIndex--;
                if (nowIndex > -1 && FormatUtil.isNotEmpty(strings.get(nowIndex))) {
                    holder.img1.setVisibility(View.VISIBLE);
                    showImg(holder.img1, strings.get(nowIndex));
                } else {
                    holder.img01.setVisibility(View.GONE);
                    holder.img0.setVisibility(View.GONE);
                    holder.img1.setVisibility(View.GONE);
                }

                nowIndex--;
                if (nowIndex > -1 && FormatUtil.isNotEmpty(strings.get(nowIndex))) {
                    holder.img0.setVisibility(View.VISIBLE);
                    showImg(holder.img0, strings.get(nowIndex));
                } else {
                    holder.img01.setVisibility(View.GONE);
                    holder.img0.setVisibility(View.GONE);
                }

                nowIndex--;
                // The lowest slot is filled only when there are six or more avatars; with more
                // than six, the earlier ones are left out.
                if (nowIndex > -1 && FormatUtil.isNotEmpty(strings.get(nowIndex))) {
                    holder.img01.setVisibility(View.VISIBLE);
                    showImg(holder.img01, strings.get(nowIndex));
                } else {
                    holder.img01.setVisibility(View.GONE);
                }
            }else {
                holder.img01.setVisibility(View.GONE);
                holder.img0.setVisibility(View.GONE);
                holder.img1.setVisibility(View.GONE);
                holder.img2.setVisibility(View.GONE);
                holder.img3.setVisibility(View.GONE);
                holder.img4.setVisibility(View.GONE);
            }
        } else {
            holder.img01.setVisibility(View.GONE);
            holder.img0.setVisibility(View.GONE);
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
            holder.img3.setVisibility(View.GONE);
            holder.img4.setVisibility(View.GONE);
        }

        // The listener passes the position captured at bind time to the handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    /**
     * Loads one member avatar. A null view or empty url is skipped, "http" values are loaded as
     * given, and any other name gets the fixed avatar base path, matching the owner avatar rule.
     */
    private void showImg(ImageView view ,  String url ) {
        if (view == null || FormatUtil.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http")) ImageUtil.showImg(mContext, url, view, true);
        else ImageUtil.showImg(mContext, "https://a-cdn.example/user/avatar/v1/" + url, view, true);
    }

    @Override
    public int getItemCount() {
        return null == mList ? 0 : mList.size();
    }

    // ViewHolder
    static class RoomSpecialListViewHolder extends RecyclerView.ViewHolder {

        /**
         * tag, tag11 and tag22 always get fixed images in onBindViewHolder.
         */
        ImageView tag;
        ImageView tag11;
        ImageView tag22;
        View back;
        View roomTag;
        ImageView icon;
        TextView title;
        TextView titleSub;
        /**
         * The six member-avatar slots, filled from img4 downward; img01 is the last slot to be
         * filled.
         */
        ImageView img01;
        ImageView img0;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;

        /**
         * Looks up every child view once per inflated card.
         */
        private RoomSpecialListViewHolder(View itemView) {
            super(itemView);
            tag = (ImageView)itemView.findViewById(R.id.item_tag);
            tag11 = (ImageView)itemView.findViewById(R.id.item_tag11);
            tag22 = (ImageView)itemView.findViewById(R.id.item_tag22);
            back = itemView.findViewById(R.id.item_back);
            roomTag = itemView.findViewById(R.id.item_room_tag);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
            titleSub = (TextView) itemView.findViewById(R.id.item_title_sub);
            img01 = (ImageView)itemView.findViewById(R.id.item_img01);
            img0 = (ImageView)itemView.findViewById(R.id.item_img0);
            img1 = (ImageView)itemView.findViewById(R.id.item_img1);
            img2 = (ImageView)itemView.findViewById(R.id.item_img2);
            img3 = (ImageView)itemView.findViewById(R.id.item_img3);
            img4 = (ImageView)itemView.findViewById(R.id.item_img4);
        }
    }
}

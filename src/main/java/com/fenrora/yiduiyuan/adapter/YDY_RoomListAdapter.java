/*
 * Binds a list of rooms to cards in a RecyclerView. Each card shows the owner's avatar and name, a
 * guest avatar, guest details or a vacant-seat text, and a tag chosen by room type. The list is
 * held by reference and replaced whole through setData, which redraws every row, and getItemCount
 * treats a null list as empty. onCreateViewHolder inflates one card layout and caches its views in
 * RoomListViewHolder. onBindViewHolder then fills those views for one position and passes taps on
 * the row to the optional click handler with that position.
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
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_RoomListAdapter extends RecyclerView.Adapter<YDY_RoomListAdapter.RoomListViewHolder> {

    /**
     * Rows to show, replaced as a whole by setData; null counts as no rows.
     */
    private ArrayList<XQList.RoomList> mList;

    private Context mContext;

    /**
     * Optional; when null, taps on a row do nothing.
     */
    private OnItemClickHandler onItemClickHandler;

    public YDY_RoomListAdapter(Context mContext    ,    ArrayList<XQList.RoomList> mList    ,  OnItemClickHandler onItemClickHandler1) {
        this.mList = mList;
        this.mContext = mContext;
        this.onItemClickHandler = onItemClickHandler1;
    }

    @NonNull
    @Override
    public RoomListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_xq_card_new, parent, false);
        return new RoomListViewHolder(view);
    }

    /**
     * Keeps the passed list itself rather than a copy, so later changes to that list appear only
     * after another notify call.
     */
    public void setData(ArrayList<XQList.RoomList> mList    ){
        this.mList = mList ;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RoomListViewHolder holder, final int position) {

        XQList.RoomList data = mList.get(position);


        // An avatar starting with "http" is loaded as a full address, and any other non-empty
        // value is treated as a file name under a fixed avatar base path. With no avatar, gender 2
        // gets the girl default and every other gender value gets the boy default.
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
        holder.topic.setText(data.getOwnerName());

        // Unlike the owner avatar, only null selects the logo default here. A relative guest name
        // gets a "mid_" prefix before the file name, and every branch passes a last argument of 10
        // dp converted to pixels.
        if (data.getGuestAvatar()!=null){
            if (data.getGuestAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, data.getGuestAvatar(), holder.iconLarge, false, FormatUtil.Dp2Px(mContext, 10));
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.example/user/avatar/v1/mid_" + data.getGuestAvatar(), holder.iconLarge, false, FormatUtil.Dp2Px(mContext, 10));
            }
        }else{
            ImageUtil.showImg(mContext,R.drawable.logo_avatar_new,holder.iconLarge,false,FormatUtil.Dp2Px(mContext,10));
        }

        // A guest uid of 0 means the seat is empty. The title then shows a waiting text and the
        // guest line is cleared, which also wipes text left over from a recycled row.
        if (data.getGusetUid()!=0) {

            holder.title.setText(data.getGuestNickName());
            // Builds "age岁 location", with an unknown marker for either missing part; for example,
            // age 28 and location L give "28岁 L", and age 0 with a null location gives "未知 未知".
            StringBuilder builder = new StringBuilder();
            if (data.getGuestAge() != 0) {
                builder.append(data.getGuestAge());
                builder.append("岁 ");
            }else{
                builder.append("未知 ");
            }

            if (data.getGuestLocation() != null ){
                builder.append(data.getGuestLocation());
            }else{
                builder.append("未知");
            }

            holder.guest.setText(builder.toString());
        }else{
            holder.title.setText("虚位以待");
            holder.guest.setText("");
        }

        // Only room type "2" gets the exclusive-matchmaking tag and its background; null or any
        // other value gets the ordinary in-progress tag. Both branches set the text and the
        // background, so recycled rows never keep an old tag.
        if (data.getRoomType() != null && "2".equals(data.getRoomType())){
            holder.tag.setText("专属相亲");
            holder.tagView.setBackgroundResource(R.drawable.bg_btn_new_type3);
        }else {
            holder.tag.setText("正在相亲");
            holder.tagView.setBackgroundResource(R.drawable.bg_btn_new_type1);
        }



        // The listener captures the position given to this bind call and hands it to the handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickHandler != null) {
                    onItemClickHandler.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached while mList is
        // null.
        return null == mList ? 0 : mList.size();
    }

    // ViewHolder
    static class RoomListViewHolder extends RecyclerView.ViewHolder {

        View tagView;
        ImageView icon;
        TextView title;
        TextView topic;
        ImageView iconLarge;
        TextView guest;
        TextView tag;

        /**
         * Looks up each child once per inflated card so that binds do not search the view tree
         * again; tagView is the background behind the tag text.
         */
        private RoomListViewHolder(View itemView) {
            super(itemView);

            tagView = itemView.findViewById(R.id.item_tag1);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
            topic = (TextView) itemView.findViewById(R.id.item_topic);
            iconLarge = (ImageView)itemView.findViewById(R.id.item_icon_large);
            guest = (TextView)itemView.findViewById(R.id.item_guest);
            tag = (TextView)itemView.findViewById(R.id.item_tag);
        }

    }

}

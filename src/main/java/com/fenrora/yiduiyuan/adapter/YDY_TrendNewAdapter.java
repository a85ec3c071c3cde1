/*
 * Binds each trend record in the list to an item_trend_new row, showing avatar, nickname, age and
 * gender badge, content, location, relative time, like and comment counts and pictures, and wires
 * nine click handlers that each receive the row's position. The caller passes the list, the
 * current user's id and an admin flag at construction, and per row these decide whether the delete
 * and manage buttons appear. setData swaps in a new list and rebinds every row, and getItemCount
 * treats a null list as empty. Each visibility is set on both branches of its check, so a recycled
 * holder does not keep an earlier row's shown or hidden state.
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
import com.fenrora.yiduiyuan.response.shortResponse.TrendListResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.widget.CustomTrendPic;
import com.fenrora.yiduiyuan.widget.CustomTrendReply;

import java.util.ArrayList;

/**
 * 动态
 */
public class YDY_TrendNewAdapter extends RecyclerView.Adapter<YDY_TrendNewAdapter.TrendNewViewHolder> {

    private Context mContext;
    private ArrayList<TrendListResponse.TrendBean> mList;
    /**
     * Each handler is called without a null check when its view is clicked, so all nine must be
     * non-null; each receives the position the row was bound at.
     */
    private OnItemClickHandler onItemHandler, onItemAvatarHandler, onItemLikeHandler, onItemDelHandler, onItemManageHandler,
            onItemXQHandler, onItemGiftHandler, onItemShareHandler, onItemChatHandler;

    /**
     * Compared with each record's uid to decide whether that row shows the delete button.
     */
    private String userId;
    /**
     * When true, every row shows the delete button, and rows whose check value is 0 also show the
     * manage button.
     */
    private boolean isAdmin;
    public YDY_TrendNewAdapter(Context mContext, ArrayList<TrendListResponse.TrendBean> mList, String userId,boolean isAdmin,OnItemClickHandler onItemHandler, OnItemClickHandler onItemAvatarHandler, OnItemClickHandler onItemLikeHandler, OnItemClickHandler onItemDelHandler, OnItemClickHandler onItemManageHandler,
                                 OnItemClickHandler onItemXQHandler, OnItemClickHandler onItemGiftHandler, OnItemClickHandler onItemShareHandler,
                                 OnItemClickHandler onItemChatHandler) {
        this.userId = userId;
        this.isAdmin = isAdmin;
        this.mList = mList;
        this.mContext = mContext;
        this.onItemHandler = onItemHandler;
        this.onItemAvatarHandler = onItemAvatarHandler;
        this.onItemLikeHandler = onItemLikeHandler;
        this.onItemDelHandler = onItemDelHandler;
        this.onItemManageHandler = onItemManageHandler;
        this.onItemXQHandler = onItemXQHandler;
        this.onItemGiftHandler = onItemGiftHandler;
        this.onItemShareHandler = onItemShareHandler;
        this.onItemChatHandler = onItemChatHandler;
    }

    @NonNull
    @Override
    public TrendNewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrendNewViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_trend_new, parent, false));
    }

    /**
     * Keeps the given list reference and redraws all rows, so later edits to that same list appear
     * on the next bind.
     */
    public void setData(ArrayList<TrendListResponse.TrendBean> mList){
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TrendNewViewHolder holder, final int position) {
        TrendListResponse.TrendBean info = mList.get(position);
        //头像
        if(FormatUtil.isNotEmpty(info.getAvatar())){
            // A value starting with "http" is used as a full URL; any other value is treated as a
            // file name and appended, with a mid_ prefix, to a fixed CDN avatar path, e.g. "a.jpg"
            // loads the file mid_a.jpg there.
            if(info.getAvatar().startsWith("http")){//图片url
                ImageUtil.showImg(mContext, info.getAvatar(), holder.avatarIcon, true);
            } else {//图片名称
                ImageUtil.showImg(mContext, "https://cdn.app.example/user/avatar/v1/mid_"+ info.getAvatar(), holder.avatarIcon, true);
            }
        }else{
            // With no avatar, gender 2 picks the girl placeholder and any other value, including
            // 0, picks the boy one.
            if(info.getGender() == 2){//女
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.avatarIcon, true);
            }else{
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.avatarIcon, true);
            }
        }
        //昵称
        holder.nickNameText.setText(info.getNickName());
        //点赞icon
        if(info.isLike()){
            // isLike only chooses between the two like drawables; the like count further down is
            // set independently.
            ImageUtil.showImg(mContext, R.drawable.ic_new_zan1, holder.likeIcon, false);
        }else{
            ImageUtil.showImg(mContext, R.drawable.ic_new_zan2, holder.likeIcon, false);
        }
        //年龄 性别 背景
        if(info.getAge() != 0){
            holder.ageLayout.setVisibility(View.VISIBLE);
            holder.ageText.setText(String.format("%s", info.getAge()));
            if(info.getGender() == 2){//女
                holder.ageLayout.setBackgroundResource(R.drawable.bg_new_trend_female);
                ImageUtil.showImg(mContext, R.drawable.ic_female2, holder.genderIcon, false);
            }else{//男
                holder.ageLayout.setBackgroundResource(R.drawable.bg_new_trend_male);
                ImageUtil.showImg(mContext, R.drawable.ic_male2, holder.genderIcon, false);
            }
        }else{
            holder.ageLayout.setVisibility(View.GONE);
        }
        //内容
        if(FormatUtil.isNotEmpty(info.getContent())){
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(info.getContent());
        }else{
            holder.contentText.setVisibility(View.GONE);
        }
        //地址
        if(FormatUtil.isNotEmpty(info.getLocation())){
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.locationText.setText(info.getLocation());
        }else{
            holder.locationLayout.setVisibility(View.GONE);
        }
        //时间
        holder.timeText.setText(FormatUtil.getChatDistance(info.getCreateTime()));
        //点赞数
        holder.likeCountText.setText(String.format("%s", info.getLike()));
        //评论数
        holder.commentCountText.setText(String.format("%s", info.getComment()));
        // A null or empty picture list hides the picture area; otherwise the whole list is handed
        // to CustomTrendPic.
        if(info.getPictures() != null && info.getPictures().size() > 0){
            holder.picView.setVisibility(View.VISIBLE);
            holder.picView.setData(info.getPictures());
        }else{
            holder.picView.setVisibility(View.GONE);
        }

        //头像点击事件
        holder.avatarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemAvatarHandler.onItemClick(position);
            }
        });

        //点赞点击事件
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemLikeHandler.onItemClick(position);
            }
        });

        //删除点击事件
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemDelHandler.onItemClick(position);
            }
        });

        //管理点击事件
        holder.manageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemManageHandler.onItemClick(position);
            }
        });

        //item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemHandler.onItemClick(position);
            }
        });

        //聊天点击事件
        holder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemChatHandler.onItemClick(position);
            }
        });

        //本人动态或管理员才显示删除按钮
        if(FormatUtil.isNotEmpty(info.getUid()) && info.getUid().equals(userId) || isAdmin){
            holder.deleteLayout.setVisibility(View.VISIBLE);
        }else{
            holder.deleteLayout.setVisibility(View.GONE);
        }

        //管理员且check为0时才显示管理按钮
        if(isAdmin && info.getCheck() == 0){
            holder.manageLayout.setVisibility(View.VISIBLE);
        }else{
            holder.manageLayout.setVisibility(View.GONE);
        }

        //根据是否有rid来显示相亲或者送礼
        if(FormatUtil.isNotEmpty(info.getRid())){
            holder.xqLayout.setVisibility(View.VISIBLE);
            holder.giftLayout.setVisibility(View.GONE);
        }else{
            holder.xqLayout.setVisibility(View.GONE);
            holder.giftLayout.setVisibility(View.VISIBLE);
        }
        //两个都不显示了
        holder.xqLayout.setVisibility(View.GONE);
        holder.giftLayout.setVisibility(View.GONE);

        //相亲点击事件
        holder.xqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemXQHandler.onItemClick(position);
            }
        });

        //送礼点击事件
        holder.giftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemGiftHandler.onItemClick(position);
            }
        });

        //分享点击事件
        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemShareHandler.onItemClick(position);
            }
        });

        //评论区域隐藏
        holder.replyView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called on it.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    static class TrendNewViewHolder extends RecyclerView.ViewHolder{
        ImageView
                avatarIcon, //头像
                genderIcon; //性别icon
        TextView
                nickNameText, //昵称
                ageText;//年龄
        View
                ageLayout,//年龄背景
                manageLayout,//管理按钮
                xqLayout,//相亲按钮
                giftLayout;//送礼按钮
        TextView contentText;//内容
        CustomTrendPic
                picView;//图片区域
        TextView
                locationText,//位置
                timeText;//时间
        View
                locationLayout,//位置容器
                chatLayout,//联系按钮
                deleteLayout;//删除按钮
        ImageView
                vipIcon,//Vip图标
                likeIcon, //点赞icon
                shareIcon;//分享按钮
        View
                likeLayout;//点赞tab
        TextView
                commentCountText,//评论数量
                likeCountText;//点赞数量
        CustomTrendReply
                replyView;//评论区域

        /**
         * Likes use item_tv1 and the item_fun1 icon inside layout_fun1, comments use item_tv2, and
         * share is item_fun3.
         */
        private TrendNewViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarIcon = itemView.findViewById(R.id.item_icon);
            genderIcon = itemView.findViewById(R.id.item_icon_tag);
            nickNameText = itemView.findViewById(R.id.item_title);
            ageText = itemView.findViewById(R.id.item_title_sub);
            ageLayout = itemView.findViewById(R.id.item_layout_age);
            contentText = itemView.findViewById(R.id.item_content);
            picView = itemView.findViewById(R.id.item_trend_pic);
            locationText = itemView.findViewById(R.id.item_title_sub2);
            locationLayout = itemView.findViewById(R.id.item_layout_location);
            timeText = itemView.findViewById(R.id.item_time);
            chatLayout = itemView.findViewById(R.id.item_chat);
            vipIcon = itemView.findViewById(R.id.item_vip);
            deleteLayout = itemView.findViewById(R.id.item_del);
            manageLayout = itemView.findViewById(R.id.item_manager);
            xqLayout = itemView.findViewById(R.id.item_xq);
            giftLayout = itemView.findViewById(R.id.item_gift);
            likeIcon = itemView.findViewById(R.id.item_fun1);
            likeLayout = itemView.findViewById(R.id.layout_fun1);
            commentCountText = itemView.findViewById(R.id.item_tv2);
            likeCountText= itemView.findViewById(R.id.item_tv1);
            shareIcon = itemView.findViewById(R.id.item_fun3);
            replyView = itemView.findViewById(R.id.item_reply);
        }
    }
}

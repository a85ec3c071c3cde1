/*
 * Binds a list of trend posts to RecyclerView rows built from the item_trend layout, with one
 * ViewHolder per row that keeps its child views. onBindViewHolder fills in the avatar, nickname,
 * like icon, gender icon, text, an age and location line, the relative time, the like and comment
 * counts and a picture strip. It then links six click areas to the six OnItemClickHandler
 * callbacks given to the constructor, and each callback receives the row position. The userId and
 * isAdmin values passed in decide which action views are shown. setData swaps in a whole new list
 * and redraws every row.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class TrendMineAdapter extends RecyclerView.Adapter<TrendMineAdapter.TrendMineViewHolder> {

    private static final String TAG = "TrendMineAdapter";

    /**
     * Compared with each post's uid to decide whether the delete view shows. A null userId never
     * matches, because equals(null) returns false.
     */
    private String userId;
    /**
     * Grants the delete view on every post, and the manage view on posts whose check value is 0.
     */
    private boolean isAdmin;

    /**
     * Held by reference. A null list counts as zero rows in getItemCount, so onBindViewHolder is
     * never reached for a null list.
     */
    private ArrayList<TrendListResponse.TrendBean> mList;
    private Context mContext;
    private OnItemClickHandler onItemHandler;
    private OnItemClickHandler onItemAvatarHandler;
    private OnItemClickHandler onItemLikeHandler;
    private OnItemClickHandler onItemDelHandler;
    private OnItemClickHandler onItemManageHandler;
    private OnItemClickHandler onItemShareHandler;

    public TrendMineAdapter(Context mContext,
                            ArrayList<TrendListResponse.TrendBean> list,
                            String userId,
                            boolean isAdmin,
                            OnItemClickHandler onItemHandler,
                            OnItemClickHandler onItemAvatarHandler,
                            OnItemClickHandler onItemLikeHandler,
                            OnItemClickHandler onItemDelHandler,
                            OnItemClickHandler onItemManageHandler,
                            OnItemClickHandler onItemShareHandler) {
        this.userId = userId;
        this.isAdmin = isAdmin;
        this.mList = list;
        this.mContext = mContext;
        this.onItemHandler = onItemHandler;
        this.onItemAvatarHandler = onItemAvatarHandler;
        this.onItemLikeHandler = onItemLikeHandler;
        this.onItemDelHandler = onItemDelHandler;
        this.onItemManageHandler = onItemManageHandler;
        this.onItemShareHandler = onItemShareHandler;
    }

    @NonNull
    @Override
    public TrendMineViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // and leaves attaching the view to RecyclerView.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_trend, viewGroup, false);
        return new TrendMineViewHolder(v);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which also refreshes the positions captured
     * by the click listeners.
     */
    public void setData(ArrayList<TrendListResponse.TrendBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TrendMineViewHolder holder, int position) {

        TrendListResponse.TrendBean response = mList.get(position);
        Log.d(TAG, "onBindViewHolder: " + response.get_id());

        // A value that starts with "http" is loaded as is. Any other non-empty value is treated as
        // a file name and appended to a fixed base path with a mid_ prefix. An empty value falls
        // back to a default picture by gender.
        if (FormatUtil.isNotEmpty(response.getAvatar())) {
            if (response.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, response.getAvatar(), holder.avatarIcon, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + response.getAvatar(), holder.avatarIcon, true);
            }
        } else {
            // Only gender 2 gets the girl default. Every other value, including 0, gets the boy
            // default.
            if (response.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.avatarIcon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.avatarIcon, true);
            }
        }

        holder.nicknameText.setText(response.getNickName());

        //表态状态
        if (response.isLike()) {
            // ic_trend_fun12 marks a post the user has liked, and ic_trend_fun11 marks one they
            // have not.
            ImageUtil.showImg(mContext, R.drawable.ic_trend_fun12, holder.fun1Icon, false);
        } else {
            ImageUtil.showImg(mContext, R.drawable.ic_trend_fun11, holder.fun1Icon, false);
        }
        //性别标识
        if (response.getGender() == 2) {
            ImageUtil.showImg(mContext, R.drawable.ic_female, holder.genderIcon, false);
        } else {
            ImageUtil.showImg(mContext, R.drawable.ic_male, holder.genderIcon, false);
        }

        //文本内容
        if (FormatUtil.isNotEmpty(response.getContent())) {
            // Both branches set visibility, because a recycled holder keeps the visibility it had
            // for its previous row.
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(response.getContent());
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
        //年龄与位置信息
        StringBuilder sb = new StringBuilder();
        if (response.getAge() > 0) {
            sb.append(response.getAge());
            sb.append(" | ");
        }
        if (FormatUtil.isNotEmpty(response.getLocation())) {
            sb.append(response.getLocation());
        }
        holder.infoText.setText(sb.toString());

        holder.timeText.setText(FormatUtil.getChatDistance(response.getCreateTime()));
        // The counts are formatted into strings first, because setText with an int is read as a
        // string resource id.
        holder.likeCountText.setText(String.format("%s", response.getLike()));
        holder.commentCountText.setText(String.format("%s", response.getComment()));

        //动态图片
        if (response.getPictures() != null && response.getPictures().size() > 0) {
            // A null or empty picture list hides the strip. A non-empty list is handed to
            // CustomTrendPic to lay out.
            holder.picturesView.setVisibility(View.VISIBLE);
            holder.picturesView.setData(response.getPictures());
        } else {
            holder.picturesView.setVisibility(View.GONE);
        }

//----- onClick Listener
        holder.avatarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener keeps the position from bind time. The handlers are called with no
                // null check, so every handler given to the constructor must be non-null.
                onItemAvatarHandler.onItemClick(position);
            }
        });

        holder.layoutFun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // layoutFun1 is the tap area around the like icon, and it reports to the like
                // handler.
                onItemLikeHandler.onItemClick(position);
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemDelHandler.onItemClick(position);
            }
        });

        holder.manageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemManageHandler.onItemClick(position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a child that has its own listener is consumed there and does not reach
                // this whole-row listener.
                onItemHandler.onItemClick(position);
            }
        });

        holder.shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemShareHandler.onItemClick(position);
            }
        });

//----- 功能按钮
        if ((FormatUtil.isNotEmpty(response.getUid()) && response.getUid().equals(userId))
                || isAdmin) {
            // The delete view shows when the post's uid is non-empty and equals userId, or when
            // isAdmin is set.
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }

        if (isAdmin && response.getCheck() == 0) {
            // The manage view needs both an admin and a post whose check value is 0.
            holder.manageView.setVisibility(View.VISIBLE);
        } else {
            holder.manageView.setVisibility(View.GONE);
        }

        if (FormatUtil.isNotEmpty(response.getRid())) {
            holder.detailView.setVisibility(View.VISIBLE);
            holder.giftView.setVisibility(View.GONE);
        } else {
            holder.detailView.setVisibility(View.GONE);
            holder.giftView.setVisibility(View.VISIBLE);
        }

        // detail, gift and reply sections are always hidden in the end
        holder.detailView.setVisibility(View.GONE);
        holder.giftView.setVisibility(View.GONE);
        holder.replyView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not called.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up each child view once when the holder is created, so binding does not repeat
     * findViewById.
     */
    static class TrendMineViewHolder extends RecyclerView.ViewHolder {

        View layoutFun1;

        View detailView;
        /**
         * This view is hidden on every bind.
         */
        CustomTrendReply replyView;
        View giftView;

        View deleteView;
        View manageView;

        ImageView fun1Icon;
        ImageView shareIcon;
        TextView likeCountText;
        TextView commentCountText;

        TextView timeText;

        ImageView avatarIcon;

        ImageView genderIcon;
        TextView nicknameText;
        TextView infoText;
        TextView contentText;

        CustomTrendPic picturesView;

        private TrendMineViewHolder(View v) {
            super(v);

            layoutFun1 = v.findViewById(R.id.layout_fun1);

            detailView = v.findViewById(R.id.item_xq);
            replyView = v.findViewById(R.id.item_reply);
            giftView = v.findViewById(R.id.item_gift);

            deleteView = v.findViewById(R.id.item_del);
            manageView = v.findViewById(R.id.item_manager);

            fun1Icon = v.findViewById(R.id.item_fun1);
            // The share icon is the view with id item_fun3.
            shareIcon = v.findViewById(R.id.item_fun3);
            likeCountText = v.findViewById(R.id.item_tv1);
            commentCountText = v.findViewById(R.id.item_tv2);

            timeText = v.findViewById(R.id.item_time);

            avatarIcon = v.findViewById(R.id.item_icon);

            genderIcon = v.findViewById(R.id.item_icon_tag);
            nicknameText = v.findViewById(R.id.item_title);
            infoText = v.findViewById(R.id.item_title_sub);
            contentText = v.findViewById(R.id.item_content);

            picturesView = v.findViewById(R.id.item_trend_pic);


        }
    }

}

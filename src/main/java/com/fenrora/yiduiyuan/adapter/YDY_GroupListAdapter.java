/*
 * Feeds a RecyclerView with one flat list of GroupResponse.GroupList entries that mixes section
 * headers and group rows. getItemViewType tells them apart at each position: an entry with a
 * non-empty gid is a group row, and any other entry is a header whose msgType picks one of three
 * section titles. onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts
 * the holder using the same test, so both must keep going through getItemViewType. setData swaps
 * the whole list and redraws it. Two optional click handlers receive the position of a tapped
 * group row: one for the avatar and one for the row itself.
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
import com.fenrora.yiduiyuan.response.shortResponse.GroupResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Header视图
    private static final int TYPE_TITLE = 1001;
    //内容视图
    private static final int TYPE_CONTENT = 1002;

    /**
     * The list shared by getItemViewType, onBindViewHolder and getItemCount; a null list shows
     * nothing, because getItemCount then returns 0.
     */
    private ArrayList<GroupResponse.GroupList> mList;
    private Context mContext;

    /**
     * Called with the adapter position when a group row's avatar is tapped; it may be null, and
     * then the tap is ignored.
     */
    private OnItemClickHandler onItemClickHandler;
    /**
     * Called with the position when the group row view itself is tapped; a null handler is also
     * ignored.
     */
    private OnItemClickHandler onItemClickHandler2;

    public YDY_GroupListAdapter(Context context, ArrayList<GroupResponse.GroupList> list, OnItemClickHandler onItemClickHandler, OnItemClickHandler onItemClickHandler2) {
        this.mList = list;
        this.mContext = context;
        this.onItemClickHandler = onItemClickHandler;
        this.onItemClickHandler2 = onItemClickHandler2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_CONTENT gets the header layout, so TYPE_TITLE takes the
        // else branch.
        if (viewType == TYPE_CONTENT) {
            return new GroupHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_list, parent, false));
        } else {
            return new HeaderHolder(LayoutInflater.from(mContext).inflate(R.layout.item_friend_and_apply_header, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Classifies each entry by its data rather than a stored flag: a gid such as "123" makes
        // it TYPE_CONTENT, and an empty gid makes it a header.
        if (FormatUtil.isNotEmpty(this.mList.get(position).getGid())) {
            return TYPE_CONTENT;
        } else {
            return TYPE_TITLE;
        }
    }

    /**
     * Keeps the caller's list reference and redraws every row, so later edits to that list appear
     * on the next bind.
     */
    public void setData(ArrayList<GroupResponse.GroupList> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Runs the view-type test again for this position so that the cast below matches the
        // holder made in onCreateViewHolder.
        final GroupResponse.GroupList model = this.mList.get(position);
        if (this.getItemViewType(position) == TYPE_CONTENT) {
            GroupHolder groupHolder = (GroupHolder) holder;
            if (FormatUtil.isNotEmpty(model.getAvatar())) {
                // An avatar that already starts with "http" is loaded as given; any other value is
                // treated as a path and appended to the fixed avatar base URL, so "a/b.jpg"
                // becomes that base followed by a/b.jpg.
                if (model.getAvatar().startsWith("http")) {
                    ImageUtil.showImg(this.mContext, model.getAvatar(), groupHolder.iconView, true);
                } else {
                    ImageUtil.showImg(this.mContext, "https://avatar-cdn.example/user/avatar/v1/" + model.getAvatar(), groupHolder.iconView, true);
                }
            } else {
                // Holders are recycled, so without clearing the drawable a group with no avatar
                // would keep the image of the row this holder showed before.
                groupHolder.iconView.setImageDrawable(null);
            }
            if (model.isShowTip()) {
                groupHolder.iconTagView.setVisibility(View.VISIBLE);
            } else {
                groupHolder.iconTagView.setVisibility(View.GONE);
            }
            groupHolder.titleView.setText(model.getName());
            groupHolder.subtitleView.setText(model.getIntroduction());
            // Shows only the first entry of the leader list, and hides the tag when the list is
            // null or empty.
            if (model.getLeaderInfo() != null && model.getLeaderInfo().size() > 0) {
                groupHolder.leaderView.setVisibility(View.VISIBLE);
                groupHolder.leaderView.setText(model.getLeaderInfo().get(0).getNickName());
            } else {
                groupHolder.leaderView.setVisibility(View.GONE);
            }

            if (FormatUtil.isNotEmpty(model.getLocation())) {
                groupHolder.locationView.setVisibility(View.VISIBLE);
                groupHolder.locationView.setText(model.getLocation());
            } else {
                groupHolder.locationView.setVisibility(View.GONE);
            }

            if (FormatUtil.isNotEmpty(model.getCount())) {
                groupHolder.countView.setVisibility(View.VISIBLE);
                // Appends the 人 suffix to the count, so "25" is shown as 25人.
                groupHolder.countView.setText(String.format("%s人", model.getCount()));
            } else {
                groupHolder.countView.setVisibility(View.GONE);
            }


            // Both listeners are set again on every bind and capture this bind's position, so a
            // tap reports the position the row had when it was last bound.
            groupHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (YDY_GroupListAdapter.this.onItemClickHandler != null) {
                        YDY_GroupListAdapter.this.onItemClickHandler.onItemClick(position);
                    }
                }
            });
            groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (YDY_GroupListAdapter.this.onItemClickHandler2 != null) {
                        YDY_GroupListAdapter.this.onItemClickHandler2.onItemClick(position);
                    }
                }
            });
        } else {
            HeaderHolder titleHolder = (HeaderHolder) holder;
            // msgType values 1, 2 and 3 select the three section titles; any other value leaves
            // whatever title this recycled holder showed before.
            switch (model.getMsgType()) {
                case 1:
                    titleHolder.titleView.setText("我的单身团");
                    break;
                case 2:
                    titleHolder.titleView.setText("我加入的单身团");
                    break;
                case 3:
                    titleHolder.titleView.setText("推荐单身团");
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    /**
     * Holder for section header rows; only the title text changes from bind to bind.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        private HeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
        }
    }

    /**
     * Holder for group rows; the three item_tag views show the leader, the location and the member
     * count, in that order.
     */
    static class GroupHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        TextView leaderView;
        TextView locationView;
        TextView countView;
        View iconTagView;

        private GroupHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.item_title);
            subtitleView = itemView.findViewById(R.id.item_title_sub);
            leaderView = itemView.findViewById(R.id.item_tag1);
            locationView = itemView.findViewById(R.id.item_tag2);
            countView = itemView.findViewById(R.id.item_tag3);
            iconTagView = itemView.findViewById(R.id.item_icon_tag);
        }
    }
}

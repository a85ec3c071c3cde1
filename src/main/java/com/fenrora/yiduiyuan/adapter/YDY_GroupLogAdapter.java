/*
 * Shows a group's operation log in a RecyclerView, using one layout for every entry.
 * onBindViewHolder fills each row from a GroupLogResponse.OperateList: an avatar from a URL or a
 * gender-based default, the operator's name when one is present, a title sentence chosen by the
 * entry's type, the time of day, and a date header that appears only when the entry's showTime
 * flag is set. setData replaces the list and redraws every row.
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
import com.fenrora.yiduiyuan.handler.OnItemChildClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.GroupLogResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_GroupLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list read on every bind; getItemCount treats null as an empty list.
     */
    private ArrayList<GroupLogResponse.OperateList> mList;
    private Context mContext;

    private OnItemChildClickHandler itemChildClickHandler;

    public YDY_GroupLogAdapter(Context context, ArrayList<GroupLogResponse.OperateList> list, OnItemChildClickHandler itemChildClickHandler) {
        this.mList = list;
        this.mContext = context;
        this.itemChildClickHandler = itemChildClickHandler;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is not consulted.
        return new LogHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_group_log, parent, false));
    }

    public void setData(ArrayList<GroupLogResponse.OperateList> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final GroupLogResponse.OperateList model = this.mList.get(position);
        LogHolder logHolder = (LogHolder) holder;
        // The avatar is loaded as given when it starts with "http", and otherwise appended to the
        // fixed avatar base URL.
        if (FormatUtil.isNotEmpty(model.getAvatar())) {
            if (model.getAvatar().startsWith("http")) {
                ImageUtil.showImg(this.mContext, model.getAvatar(), logHolder.iconView,true);
            } else {
                ImageUtil.showImg(this.mContext, "https://avatar-cdn.example/user/avatar/v1/" + model.getAvatar(), logHolder.iconView,true);
            }
        } else {
            //默认头像
            if (model.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, logHolder.iconView,true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, logHolder.iconView,true);
            }
        }
        // The operator line is hidden rather than left blank when the name is empty, so the row
        // collapses that line.
        if (FormatUtil.isNotEmpty(model.getOperateName())) {
            logHolder.operatorView.setVisibility(View.VISIBLE);
            logHolder.operatorView.setText(String.format("处理人:%s", model.getOperateName()));
        } else {
            logHolder.operatorView.setVisibility(View.GONE);
        }
        // Types 1 to 5 build the title from the operated member's name. Other types clear the
        // title.
        switch (model.getType()) {
            case 1:
                logHolder.titleView.setText(String.format("已将%s设置为管理员", model.getOperatedName()));
                break;
            case 2:
                logHolder.titleView.setText(String.format("已将%s的管理员取消", model.getOperatedName()));
                break;
            case 3:
                logHolder.titleView.setText(String.format("%s已退出群组", model.getOperatedName()));
                break;
            case 4:
                logHolder.titleView.setText(String.format("%s已加入群组", model.getOperatedName()));
                break;
            case 5:
                logHolder.titleView.setText(String.format("已将%s移出群组", model.getOperatedName()));
                break;
            default:
                logHolder.titleView.setText("");
                break;
        }
        // The time of day is always set; the month/day/week text below comes from the same
        // createTime but is shown only for entries flagged showTime.
        logHolder.timeView.setText(FormatUtil.formatTimeInHour(model.getCreateTime()));
        if (model.isShowTime()) {
            logHolder.dateTimeLayout.setVisibility(View.VISIBLE);
            logHolder.dateTimeView.setText(FormatUtil.formatTimeForMonthDayWeek(model.getCreateTime()));
        } else {
            logHolder.dateTimeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    /**
     * operatorView and timeView reuse the generic ids item_title_sub and item_title_gift from the
     * item layout.
     */
    static class LogHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;
        TextView operatorView;
        TextView timeView;
        View dateTimeLayout;
        TextView dateTimeView;

        private LogHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.item_title);
            operatorView = itemView.findViewById(R.id.item_title_sub);
            timeView = itemView.findViewById(R.id.item_title_gift);
            dateTimeLayout = itemView.findViewById(R.id.layout_date_time);
            dateTimeView = itemView.findViewById(R.id.item_date_time);
        }
    }
}

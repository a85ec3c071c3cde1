/*
 * Binds punishment records to RecyclerView rows. Each row shows the user's avatar, nickname, ID
 * and the record's time. For nonzero types it also shows a measure line built from getType and
 * getDes. A month/day/week date header appears only when the record's isShowTime flag is set, so
 * the list data decides the grouping, not the adapter. Every bind reads the list by position, and
 * the list is replaced through setData.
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
import com.fenrora.yiduiyuan.response.shortResponse.PunishResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_PunishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds the caller's list itself, not a copy. It may be null, which getItemCount treats as an
     * empty list.
     */
    private ArrayList<PunishResponse.PunishInfo> mList;

    public YDY_PunishAdapter(Context mContext, ArrayList<PunishResponse.PunishInfo> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PunishHolder(LayoutInflater.from(mContext).inflate(R.layout.item_punish, parent, false));
    }

    /**
     * Replaces the list reference and rebinds every visible row at once. There is no per-item
     * diff, so callers that change the list must go through here or refresh the adapter
     * themselves.
     */
    public void setData(ArrayList<PunishResponse.PunishInfo> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PunishResponse.PunishInfo model = mList.get(position);
        PunishHolder viewHolder = (PunishHolder) holder;
        // A non-empty avatar that starts with "http" is loaded as-is. Any other non-empty value is
        // treated as a file name and appended to the fixed avatar base URL. An empty value falls
        // back to a default drawable: gender 2 picks the girl image and every other value the boy
        // image. In the unbraced if/else, the first else pairs with the http test and the second
        // with the emptiness test.
        if (FormatUtil.isNotEmpty(model.getAvatar()))
            if (model.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, model.getAvatar(), viewHolder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://a-cdn.example/user/avatar/v1/" + model.getAvatar(), viewHolder.icon, true);
            }
        else {
            if (model.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, viewHolder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, viewHolder.icon, true);
            }
        }
        // Type 0 means no measure, so the line is hidden. The other branch must set VISIBLE again
        // because holders are recycled between rows.
        if (model.getType() == 0) {
            viewHolder.punishText.setVisibility(View.GONE);
        } else {
            viewHolder.punishText.setVisibility(View.VISIBLE);
            // For type 4 with amount 48 this reads 禁言(48小时). With amount 10000 the suffix is the
            // permanent label whatever the type.
            viewHolder.punishText.setText(String.format("处理措施：%s%s", getType(model.getType()), getDes(model.getAmount(), model.getType())));
        }
        viewHolder.title.setText(model.getNickName());
        viewHolder.subtitle.setText(String.format("ID:%s", model.getUid()));
        viewHolder.gift.setText(FormatUtil.formatTimeInHour(model.getCreateTime()));
        // Visibility is set in both branches because a recycled holder may still show the previous
        // row's header.
        if (model.isShowTime()) {
            viewHolder.dateLayout.setVisibility(View.VISIBLE);
            viewHolder.dateTime.setText(FormatUtil.formatTimeForMonthDayWeek(model.getCreateTime()));
        } else {
            viewHolder.dateLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Maps type codes 1–6 to measure names. Code 0 and unknown codes give an empty string, so the
     * line is just the prefix plus any duration.
     */
    private String getType(int type) {
        switch (type) {
            case 1:
                return "取消红娘资格";
            case 2:
                return "封号";
            case 3:
                return "禁领时长奖励";
            case 4:
                return "禁言";
            case 5:
                return "禁播";
            case 6:
                return "禁止提现";
            case 0:
                return "";
            default:
                return "";
        }
    }

    /**
     * The permanent check comes first, so an amount above 9999 reads the same in days or hours. An
     * amount of 0 adds nothing. Type 5 counts in days and every other type in hours: amount 3 with
     * type 5 gives (3天), and amount 3 with type 2 gives (3小时).
     */
    private String getDes(int amount, int type) {
        if (amount > 9999) {
            return "(永久封禁)";
        } else if (amount == 0) {
            return "";
        } else if (type == 5) {
            return "(" + amount + "天)";
        } else {
            return "(" + amount + "小时)";
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the row's views once per inflated item_punish layout so each bind reuses them. The
     * gift field shows the record's time.
     */
    static class PunishHolder extends RecyclerView.ViewHolder {
        TextView title;           //标题
        TextView subtitle;        //副标题
        TextView gift;
        TextView punishText;            //处理措施
        TextView dateTime;       //时间
        ImageView icon;           //icon
        View dateLayout;
        private PunishHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.item_icon);
            title = (TextView) itemView.findViewById(R.id.item_title);
            subtitle = (TextView) itemView.findViewById(R.id.item_title_sub);
            gift = (TextView) itemView.findViewById(R.id.item_title_gift);
            dateLayout = itemView.findViewById(R.id.layout_date_time);
            dateTime = (TextView) itemView.findViewById(R.id.item_date_time);
            punishText = (TextView) itemView.findViewById(R.id.item_title2);
        }
    }
}

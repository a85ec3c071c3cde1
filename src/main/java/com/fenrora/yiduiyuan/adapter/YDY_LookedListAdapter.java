/*
 * Lists Message entries in item_message_looked rows. For type 1001, the sub-title reads as a
 * notice that the person viewed the user's personal information. Each bind handles the message in
 * order: divider visibility, avatar, VIP frame and tag images, head-frame image, which frames are
 * visible, nickname, the sub-title, and an age and location line. The whole row is a single click
 * target that reports its position to the one handler. setData replaces the list and rebinds, and
 * a null list is treated as empty.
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
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

public class YDY_LookedListAdapter extends RecyclerView.Adapter<YDY_LookedListAdapter.LookedListViewHolder> {

    private static final String TAG = "MessageAdapter";
    /**
     * The list is held by reference. Edits elsewhere need setData or another notify call before
     * rows refresh.
     */
    private ArrayList<Message> mList;
    private Context mContext;
    private OnItemClickHandler onItemClickHandler;

    public YDY_LookedListAdapter(Context context, ArrayList<Message> list, OnItemClickHandler handler) {
        mList = list;
        mContext = context;
        onItemClickHandler = handler;
    }

    @NonNull
    @Override
    public LookedListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new LookedListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_looked, viewGroup, false));
    }

    public void setData(ArrayList<Message> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LookedListViewHolder lookedListViewHolder, int i) {
        final Message message = mList.get(i);
        // The divider is hidden under the last row and shown under every other row. Both branches
        // are needed because a recycled holder can move between last and non-last positions.
        if (i == (mList.size() - 1)) {
            lookedListViewHolder.line.setVisibility(View.GONE);
        } else {
            lookedListViewHolder.line.setVisibility(View.VISIBLE);
        }

        // Avatar rule: a non-empty value starting with "http" is loaded as given. Any other
        // non-empty value is appended to the fixed avatar base address. An empty value uses the
        // girl picture for gender 2 and the boy picture for any other gender.
        if (FormatUtil.isNotEmpty(message.getAvatar())) {
            if (message.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, message.getAvatar(), lookedListViewHolder.icon, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + message.getAvatar(), lookedListViewHolder.icon, true);
            }
        } else {
            if (message.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, lookedListViewHolder.icon, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, lookedListViewHolder.icon, true);
            }
        }



        // Only "vip3", "vip7" and "vip30" set images here. Each one sets a matching pair: a frame
        // in iconTag and a tag in vipTag. Other values clear both.
        if (FormatUtil.isNotEmpty(message.getVipType())) {
            switch (message.getVipType()) {
                case "vip3":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_3, lookedListViewHolder.iconTag, false);
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_3, lookedListViewHolder.vipTag, false);

                    break;
                case "vip7":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_7, lookedListViewHolder.iconTag, false);
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_7, lookedListViewHolder.vipTag, false);
                    break;
                case "vip30":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_30, lookedListViewHolder.iconTag, false);
                    ImageUtil.showImg(mContext, R.drawable.icon_tag_vip_30, lookedListViewHolder.vipTag, false);
                    break;
                default:
                    lookedListViewHolder.iconTag.setImageDrawable(null);
                    lookedListViewHolder.vipTag.setImageDrawable(null);
                    break;
            }
        }
        // Head types "1" to "4" map to four year frames in crossed order: "1" uses type3 and "3"
        // uses type1, while "2" and "4" keep their own numbers. "5" picks by gender, girl for 2
        // and boy otherwise. "6" has its own frame. This step only sets the image; visibility is
        // decided below.
        if (FormatUtil.isNotEmpty(message.getHeadType())) {
            switch (message.getHeadType()) {
                case "1":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, lookedListViewHolder.iconAvatar, false);
                    break;
                case "2":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, lookedListViewHolder.iconAvatar, false);
                    break;
                case "3":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, lookedListViewHolder.iconAvatar, false);
                    break;
                case "4":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, lookedListViewHolder.iconAvatar, false);
                    break;
                case "5":
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, lookedListViewHolder.iconAvatar, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, lookedListViewHolder.iconAvatar, false);
                    }
                    break;
                case "6":
                    ImageUtil.showImg(mContext, R.drawable.ic_woman_king, lookedListViewHolder.iconAvatar, false);

                    break;
            }
        }
        // Visibility is decided after the images are chosen. When both types are present, vipTag
        // is always shown. Head types "1" to "4" then show the vip frame instead of the head
        // frame, and "5" and "6" show the head frame instead. Other head type values change neither
        // frame's visibility here.
        if (FormatUtil.isNotEmpty(message.getVipType()) && FormatUtil.isNotEmpty(message.getHeadType())) {
            lookedListViewHolder.vipTag.setVisibility(View.VISIBLE);
            switch (message.getHeadType()) {
                case "1":
                case "2":
                case "3":
                case "4":
                    lookedListViewHolder.iconAvatar.setVisibility(View.GONE);
                    lookedListViewHolder.iconTag.setVisibility(View.VISIBLE);
                    break;
                case "5":
                case "6":
                    lookedListViewHolder.iconAvatar.setVisibility(View.VISIBLE);
                    lookedListViewHolder.iconTag.setVisibility(View.GONE);
                    break;
            }
        } else if (FormatUtil.isNotEmpty(message.getVipType())) {
            lookedListViewHolder.iconAvatar.setVisibility(View.GONE);
            lookedListViewHolder.iconTag.setVisibility(View.VISIBLE);
            lookedListViewHolder.vipTag.setVisibility(View.VISIBLE);
        } else if (FormatUtil.isNotEmpty(message.getHeadType())) {
            lookedListViewHolder.iconAvatar.setVisibility(View.VISIBLE);
            lookedListViewHolder.iconTag.setVisibility(View.GONE);
            lookedListViewHolder.vipTag.setVisibility(View.GONE);
        } else {
            lookedListViewHolder.iconAvatar.setVisibility(View.GONE);
            lookedListViewHolder.iconTag.setVisibility(View.GONE);
            lookedListViewHolder.vipTag.setVisibility(View.GONE);
        }

        // The nickname is shown in full, unlike the other adapters, which shorten it.
        lookedListViewHolder.title.setText(message.getNickName());

        // For type 1001, titleSub is FormatUtil.getChatDistance of the message time followed by a
        // fixed text. No other type writes titleSub here.
        if (message.getMsgType() == 1001) {
            lookedListViewHolder.titleSub.setText(String.format("%s查看了您的个人信息", FormatUtil.getChatDistance(message.getTime())));
        }

        // If the location contains either of two fixed markers, it is never shown, and only a
        // non-zero age can appear. Otherwise there are four cases. Age 25 with a plain location
        // gives titleDetail "25", titleTag visible and titleDetail2 holding the location. Age 25
        // with no location gives only titleDetail "25". Age 0 with a location puts the location in
        // titleDetail. Age 0 with no location hides all three views. Age 0 is treated as absent in
        // every case.
        if (FormatUtil.isNotEmpty(message.getLocation()) && (message.getLocation().contains("____") || message.getLocation().contains("爱心"))) {
            if (message.getAge() != 0) {
                lookedListViewHolder.titleDetail.setVisibility(View.VISIBLE);
                lookedListViewHolder.titleTag.setVisibility(View.GONE);
                lookedListViewHolder.titleDetail2.setVisibility(View.GONE);
                // Formatting the int with %s writes it as plain decimal digits, so 25 becomes
                // "25".
                lookedListViewHolder.titleDetail.setText(String.format("%s", message.getAge()));
            } else {
                lookedListViewHolder.titleDetail.setVisibility(View.GONE);
                lookedListViewHolder.titleTag.setVisibility(View.GONE);
                lookedListViewHolder.titleDetail2.setVisibility(View.GONE);
            }
        } else if (message.getAge() != 0 && FormatUtil.isNotEmpty(message.getLocation())) {
            lookedListViewHolder.titleDetail.setVisibility(View.VISIBLE);
            lookedListViewHolder.titleTag.setVisibility(View.VISIBLE);
            lookedListViewHolder.titleDetail2.setVisibility(View.VISIBLE);
            lookedListViewHolder.titleDetail.setText(String.format("%s", message.getAge()));
            lookedListViewHolder.titleDetail2.setText(message.getLocation());
        } else if (message.getAge() != 0) {
            lookedListViewHolder.titleDetail.setVisibility(View.VISIBLE);
            lookedListViewHolder.titleTag.setVisibility(View.GONE);
            lookedListViewHolder.titleDetail2.setVisibility(View.GONE);
            lookedListViewHolder.titleDetail.setText(String.format("%s", message.getAge()));
        } else if (FormatUtil.isNotEmpty(message.getLocation())) {
            lookedListViewHolder.titleDetail.setVisibility(View.VISIBLE);
            lookedListViewHolder.titleTag.setVisibility(View.GONE);
            lookedListViewHolder.titleDetail2.setVisibility(View.GONE);
            lookedListViewHolder.titleDetail.setText(message.getLocation());
        } else {
            lookedListViewHolder.titleDetail.setVisibility(View.GONE);
            lookedListViewHolder.titleTag.setVisibility(View.GONE);
            lookedListViewHolder.titleDetail2.setVisibility(View.GONE);
        }


        // The whole row is the click target. The listener is replaced on each bind and keeps the
        // position i from that bind.
        lookedListViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickHandler.onItemClick(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding is skipped until data is set.
        return mList == null ? 0 : mList.size();
    }

    /**
     * icon holds the avatar, iconTag and vipTag hold the VIP frame and tag, and iconAvatar holds
     * the head-type frame. Binding shows either iconTag or iconAvatar, depending on the types
     * present.
     */
    static class LookedListViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView titleSub;
        TextView titleDetail;
        TextView titleDetail2;
        TextView titleTag;
        TextView unread;
        TextView time;
        ImageView iconTag;
        ImageView vipTag;
        View line;


        ImageView iconAvatar;

        /**
         * Each child view is looked up once per inflated row, and onBindViewHolder reuses them on
         * every bind.
         */
        private LookedListViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            line = view.findViewById(R.id.iv_line);

            iconAvatar = (ImageView) view.findViewById(R.id.item_icon_avatar);
            title = (TextView) view.findViewById(R.id.item_title);
            titleSub = (TextView) view.findViewById(R.id.item_title_sub);
            titleDetail = (TextView) view.findViewById(R.id.item_title_detail);
            titleDetail2 = (TextView) view.findViewById(R.id.item_title_detail2);
            titleTag = (TextView) view.findViewById(R.id.item_title_tag);
            unread = (TextView) view.findViewById(R.id.item_unread);
            time = (TextView) view.findViewById(R.id.item_time);
            iconTag = (ImageView) view.findViewById(R.id.item_icon_tag);
            vipTag = (ImageView) view.findViewById(R.id.item_vip_tag);
        }
    }

}

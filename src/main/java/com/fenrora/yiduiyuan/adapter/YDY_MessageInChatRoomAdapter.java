/*
 * Renders chat messages in a RecyclerView. Each row uses one of two layouts, chosen by whether the
 * message carries the other party's avatar and nickname. Each row then shows one of five card
 * areas: a gift card, a heart-recharge card, a level-up approval notice, a level-up application
 * with a condition checklist, or a plain text bubble. The card is chosen mainly from the message's
 * gift id and gift amount string, and structured details are packed into the location or group id
 * fields as "____"-separated parts. Thresholds and the local user's tags come from stored
 * preferences, and taps go to five caller-supplied handlers along with the bound position.
 */
package com.fenrora.yiduiyuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.Message;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;

import java.util.ArrayList;

/**
 * One holder class serves both layouts, so every binding branch must set the visibility, text and
 * listeners of each view it relies on. Anything a branch leaves untouched keeps whatever a
 * recycled row put there, which is why many branches reset views they do not use.
 */
public class YDY_MessageInChatRoomAdapter extends RecyclerView.Adapter<YDY_MessageInChatRoomAdapter.MessageViewHolder> {
    private static final String TAG = "MessageAdapter";
    private Context mContext;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list only appear after
     * the adapter is notified. A null list gives an item count of zero.
     */
    private ArrayList<Message> mList  ;
    /**
     * Each handler receives the adapter position captured when the row was bound. The first
     * handles avatar taps. The second handles the confirm control of group-invite and team-binding
     * messages. The third handles most accept or confirm actions on charge and application cards.
     * The fourth handles the confirm button of an open charge offer, and the fifth handles
     * refusing a gold-supervisor application.
     */
    private OnItemClickHandler onItemClickHandler;
    private OnItemClickHandler onItemClickHandler2;
    private OnItemClickHandler onItemClickHandler3;
    private OnItemClickHandler onItemClickHandler4;
    private OnItemClickHandler onItemClickHandler5;
    /**
     * Read only when binding a team-binding text message. Until it is set, that message shows a
     * generic invitation line instead of the detailed rules.
     */
    private MainPageResponse userInfo;
    /**
     * Catalogue searched by id to name a gift and build its image path. It must be non-null by the
     * time a gift message is bound, because both lookups call size() on it.
     */
    private ArrayList<Gift> giftList;

    /**
     * Stores the user info and rebinds every row, since the team-binding wording depends on the
     * inviter's level, nickname and gender held here.
     */
    public void setUserInfo(MainPageResponse userInfo) {
        this.userInfo = userInfo;
        notifyDataSetChanged();
    }

    /**
     * Keeps the list, the catalogue and the handlers exactly as passed, with no null checks. A
     * null handler only surfaces as a NullPointerException when its control is tapped.
     */
    public YDY_MessageInChatRoomAdapter(Context context, ArrayList<Message> list, ArrayList<Gift> giftList,OnItemClickHandler onItemClickHandler,
                                  OnItemClickHandler onItemClickHandler2, OnItemClickHandler onItemClickHandler3, OnItemClickHandler onItemClickHandler4, OnItemClickHandler onItemClickHandler5) {
        mList = list;
        mContext = context;
        this.onItemClickHandler = onItemClickHandler;
        this.onItemClickHandler2 = onItemClickHandler2;
        this.onItemClickHandler3 = onItemClickHandler3;
        this.onItemClickHandler4 = onItemClickHandler4;
        this.onItemClickHandler5 = onItemClickHandler5;
        this.giftList = giftList;
    }

    /**
     * Inflates the right-hand layout for TYPE_RIGHT and the left-hand one for anything else. Both
     * layouts must define every view id that MessageViewHolder looks up, because onBindViewHolder
     * touches those views whatever the side.
     */
    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_LEFT:
                return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_in_chat, parent, false));
            case TYPE_RIGHT:
                return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_in_chat_right, parent, false));
            default:
                return new MessageViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_in_chat, parent, false));
        }
    }

    /**
     * View-type codes returned by getItemViewType. onBindViewHolder compares against TYPE_LEFT to
     * decide which tags and backgrounds to use, so the two values only need to differ.
     */
    private static final int TYPE_LEFT = 1001;
    private static final int TYPE_RIGHT = 1002;

    /**
     * A row goes to the right only when both the other party's avatar and nickname are non-empty.
     * With otherNickName "A" and an empty otherAvatar, this gives TYPE_LEFT, although
     * onBindViewHolder still takes the title and icon from those other-party fields.
     */
    @Override
    public int getItemViewType(int position) {
        if (FormatUtil.isNotEmpty(mList.get(position).getOtherAvatar()) && FormatUtil.isNotEmpty(mList.get(position).getOtherNickName())) {
            return TYPE_RIGHT;
        } else {
            return TYPE_LEFT;
        }
    }

    /**
     * Replaces the list reference and rebinds every row through notifyDataSetChanged. This also
     * refreshes the positions captured by click listeners.
     */
    public void setData(ArrayList<Message> list){
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the name of the first gift whose id matches. An unknown id yields
     * an empty string, so the gift text shows nothing between the fixed prefix and the asterisk.
     */
    private String getGiftName(int id) {
        for (int index = 0; index < giftList.size(); index++) {
            if (id == giftList.get(index).getId()) {
                return giftList.get(index).getName();
            }
        }
        return "";
    }
    /**
     * Same first-match scan as getGiftName but for the image path. An unknown id returns an empty
     * string, and the gift image URL is then just the fixed prefix.
     */
    private String getGiftIcon(int id) {
        for (int index = 0; index < giftList.size(); index++) {
            if (id == giftList.get(index).getId()) {
                return giftList.get(index).getImg();
            }
        }
        return "";
    }

    /**
     * Parses a progress value, giving 0 when it is empty or not a number.
     */
    private int parseProgress(String value) {
        // Integer.parseInt also throws NumberFormatException for null, so a null part maps to 0 as
        // well. For example, "12" gives 12, while " 12" or "1.5" give 0.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Binds in stages. It picks the icon and title, wires the avatar tap, and draws the head and
     * VIP frames. Then one branch, chosen by gift id and gift amount, fills a single card, and
     * finally the avatar and time label are loaded. Branch order decides the card: a non-zero gift
     * id is tested first, so gift id 7 with amount "1" renders as a gift, not a recharge stage.
     */
    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, final int position) {
        final Message message = mList.get(position);
        String icon;
        // Icon and title follow the other party whenever their nickname is set, even if their
        // avatar is empty. An empty icon then falls back to the gender default at the end of
        // binding.
        if (FormatUtil.isNotEmpty(message.getOtherNickName())) {
            icon = message.getOtherAvatar();
        } else {
            icon = message.getAvatar();
        }
        String title;
        if (FormatUtil.isNotEmpty(message.getOtherNickName())) {
            title = message.getOtherNickName();
        } else {
            title = message.getNickName();
        }

        // Reset on every bind because only the group-invite branch turns it back on. Without this,
        // a recycled row would keep another message's group picture.
        holder.subIcon.setVisibility(View.GONE);

        // The anonymous listener captures the position this row had when it was bound, which is
        // the index the first handler receives.
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickHandler.onItemClick(position);
            }
        });

        String headTag;
        String vipTag;
        // Left rows use the tags carried in the message itself, while right rows use the local
        // user's tags stored in preferences under the head and vip keys.
        if (getItemViewType(position) == TYPE_LEFT) {
            headTag = message.getHeadType();
            vipTag = message.getVipType();
        } else {
            headTag = Preference.getString(mContext, "key_head_tag");
            vipTag = Preference.getString(mContext, "key_vip_tag");
        }
        // A vip tag other than vip3, vip7 or vip30 clears the frame image.
        if (FormatUtil.isNotEmpty(vipTag)) {
            // An empty vip tag skips this switch and leaves the frame image as it was. The frame
            // view is then hidden by the visibility rules below, so the stale image is never
            // shown.
            switch (vipTag) {
                case "vip3":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_3, holder.iconTag, false);
                    break;
                case "vip7":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_7, holder.iconTag, false);
                    break;
                case "vip30":
                    ImageUtil.showImg(mContext, R.drawable.header_vip_30, holder.iconTag, false);
                    break;
                default:
                    holder.iconTag.setImageDrawable(null);
                    break;
            }
        }
        if (FormatUtil.isNotEmpty(headTag)) {
            // Head tags pick a frame drawable. The numbering is not in drawable order: "1" loads
            // type3 and "3" loads type1. For "5" the gender decides: 2 takes the girl variant and
            // any other value the boy variant.
            switch (headTag) {
                case "1":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type3, holder.avatarIcon, false);
                    break;
                case "2":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type2, holder.avatarIcon, false);
                    break;
                case "3":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type1, holder.avatarIcon, false);
                    break;
                case "4":
                    ImageUtil.showImg(mContext, R.drawable.ic_year_head_type4, holder.avatarIcon, false);
                    break;
                case "5":
                    if (message.getGender() == 2) {
                        ImageUtil.showImg(mContext, R.drawable.ic_qrj_girl, holder.avatarIcon, false);
                    } else {
                        ImageUtil.showImg(mContext, R.drawable.ic_qrj_boy, holder.avatarIcon, false);
                    }
                    break;
                case "6":
                    ImageUtil.showImg(mContext, R.drawable.ic_woman_king, holder.avatarIcon, false);
                    break;
            }
        }
        // When both tags are present, head types "1" to "4" and unknown ones give way to the vip
        // frame and types "5" and "6" win over it. When only one tag is present, that one is shown, and when there are none,
        // both views are hidden.
        if (FormatUtil.isNotEmpty(vipTag) && FormatUtil.isNotEmpty(headTag)) {
            switch (headTag) {
                case "1":
                case "2":
                case "3":
                case "4":
                default:
                    holder.avatarIcon.setVisibility(View.GONE);
                    holder.iconTag.setVisibility(View.VISIBLE);
                    break;
                case "5":
                case "6":
                    holder.avatarIcon.setVisibility(View.VISIBLE);
                    holder.iconTag.setVisibility(View.GONE);
                    break;
            }
        } else if (FormatUtil.isNotEmpty(vipTag)) {
            holder.avatarIcon.setVisibility(View.GONE);
            holder.iconTag.setVisibility(View.VISIBLE);
        } else if (FormatUtil.isNotEmpty(headTag)) {
            holder.avatarIcon.setVisibility(View.VISIBLE);
            holder.iconTag.setVisibility(View.GONE);
        } else {
            holder.avatarIcon.setVisibility(View.GONE);
            holder.iconTag.setVisibility(View.GONE);
        }

        // Gift card, needing both a non-zero gift id and a gift amount. For a gift named Rose and
        // amount "2", the text is 送给你限量版Rose*2，希望你能喜欢. Offset 3 skips the three leading characters
        // and the full-width comma sits at offset 12, so the coloured span covers the gift part
        // between them.
        if (message.getGiftId() != 0 && FormatUtil.isNotEmpty(message.getGiftAmount())) {
            holder.levelApplyLayout.setVisibility(View.GONE);
            holder.levelApplyAgreeLayout.setVisibility(View.GONE);
            holder.giftLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            // The themed tag is only turned on by the plain-text branch. Hiding it here stops a
            // recycled row from carrying it onto a gift card.
            holder.gqTagIcon.setVisibility(View.GONE);
            holder.giftStatusText.setText("赠送礼物");
            int index = 0;
            String showContent = String.format("送给你限量版%s*%s，希望你能喜欢", getGiftName(message.getGiftId()), message.getGiftAmount());
            index = showContent.indexOf("，");
            FormatUtil.setSpanColor(holder.giftDetailText, showContent, 3, index, mContext.getResources().getColor(R.color.color_msg_foreground));
            // The cost comes straight from the message as text. It is not derived from the
            // catalogue or the amount.
            holder.giftCostText.setText(message.getCostAmount());
            ImageUtil.showImg(mContext, "https://cdn.example/pic/xqgift/" + getGiftIcon(message.getGiftId()), holder.giftIcon, true);
        } else if (FormatUtil.isNotEmpty(message.getGiftAmount()) && ("1".equals(message.getGiftAmount()) || "2".equals(message.getGiftAmount()) || "3".equals(message.getGiftAmount()) || "4".equals(message.getGiftAmount()))) {
            //充值爱心通知
            holder.levelApplyLayout.setVisibility(View.GONE);
            // Recharge card, where amounts "1" to "4" are stages of one heart recharge. This
            // branch is only reached with gift id 0, because a non-zero id is taken by the gift
            // branch. Every stage sets the visibility of each charge sub-view, so a recycled row
            // cannot show parts of another stage.
            holder.levelApplyAgreeLayout.setVisibility(View.GONE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.VISIBLE);
            switch (message.getGiftAmount()) {
                case "1"://充值爱心
                    // Stage one has no controls and only a waiting line naming the other party.
                    holder.chargeEndLayout.setVisibility(View.GONE);
                    holder.chargeTitleText.setText("充值爱心");
                    holder.chargeNameText.setText(String.format("你向%s发起了爱心充值，请等待对方确认", message.getNickName()));
                    holder.chargeNameText.setVisibility(View.VISIBLE);
                    holder.chargePointLayout.setVisibility(View.GONE);
                    holder.chargeHeartLayout.setVisibility(View.GONE);
                    holder.chargeCountText.setVisibility(View.GONE);
                    holder.chargeConfirmButton.setVisibility(View.GONE);
                    break;
                // Stage two shows the location string as the tier text. While no looker id is set,
                // tapping the tier calls the third handler and the button calls the fourth. Once a
                // looker id exists, the button reads as confirmed and both listeners are removed,
                // so a handled offer gives no further callbacks.
                case "2"://爱心通知
                    holder.chargeEndLayout.setVisibility(View.GONE);
                    holder.chargeTitleText.setText("充值爱心");
                    holder.chargeNameText.setText(String.format("%s代理向你发起了爱心充值，请选择需要的档位", message.getNickName()));
                    holder.chargeNameText.setVisibility(View.VISIBLE);
                    holder.chargePointLayout.setVisibility(View.GONE);
                    holder.chargeHeartLayout.setVisibility(View.GONE);
                    holder.chargeCountText.setVisibility(View.VISIBLE);
                    holder.chargeConfirmButton.setVisibility(View.VISIBLE);
                    holder.chargeCountText.setText(message.getLocation());
                    if (FormatUtil.isEmpty(message.getLookerId())) {
                        holder.chargeConfirmButton.setText("确认");
                        holder.chargeCountText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler3.onItemClick(position);
                            }
                        });
                        holder.chargeConfirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler4.onItemClick(position);
                            }
                        });
                    } else {
                        holder.chargeConfirmButton.setText("已确认");
                        holder.chargeCountText.setOnClickListener(null);
                        holder.chargeConfirmButton.setOnClickListener(null);
                    }
                    break;
                case "3"://对方已确认
                    holder.chargeEndLayout.setVisibility(View.GONE);
                    // Cleared first, so a location that does not split into exactly three parts
                    // shows blanks rather than a recycled row's numbers. With location
                    // "a____20____100", the heart text gets 20 and the point text gets 100; the
                    // first part is never shown.
                    holder.chargePointText.setText("");
                    holder.chargeHeartText.setText("");
                    if (FormatUtil.isNotEmpty(message.getLocation())) {
                        String[] arr = message.getLocation().split("____");
                        if (arr.length == 3) {
                            holder.chargePointText.setText(arr[2]);
                            holder.chargeHeartText.setText(arr[1]);
                        }
                    }
                    holder.chargeTitleText.setText("对方已确认");
                    holder.chargeNameText.setVisibility(View.GONE);
                    holder.chargePointLayout.setVisibility(View.VISIBLE);
                    holder.chargeHeartLayout.setVisibility(View.VISIBLE);
                    holder.chargeCountText.setVisibility(View.GONE);
                    holder.chargeConfirmButton.setVisibility(View.VISIBLE);
                    // Same looker-id rule as stage two, but only the confirm button is wired, and
                    // it goes to the third handler rather than the fourth.
                    if (FormatUtil.isNotEmpty(message.getLookerId())) {
                        holder.chargeConfirmButton.setText("已确认");
                        holder.chargeConfirmButton.setOnClickListener(null);
                    } else {
                        holder.chargeConfirmButton.setText("确认");

                        holder.chargeConfirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler3.onItemClick(position);
                            }
                        });
                    }
                    break;
                case "4"://已划拨
                    // Final stage: the location is shown as the transferred amount inside the end
                    // layout, which stages one to three hide.
                    holder.chargeTitleText.setText("已划拨");
                    holder.chargeEndLayout.setVisibility(View.VISIBLE);
                    holder.chargePointEndText.setText(message.getLocation());
                    holder.chargeNameText.setVisibility(View.VISIBLE);
                    holder.chargeNameText.setText(String.format("%s已向您的账户划拨爱心", message.getNickName()));
                    holder.chargePointLayout.setVisibility(View.GONE);
                    holder.chargeHeartLayout.setVisibility(View.GONE);
                    holder.chargeCountText.setVisibility(View.GONE);
                    holder.chargeConfirmButton.setVisibility(View.GONE);
                    break;
            }
        } else if (FormatUtil.isNotEmpty(message.getGiftAmount()) && "mmAgree".equals(message.getGiftAmount())) {
            // Approval notice for a matchmaker upgrade. Gender 2 gets the 红娘 icon and wording, and
            // any other gender gets the 月老 ones. The title chosen at the top of binding is placed
            // inside a coloured font tag and rendered through Html.fromHtml.
            holder.levelApplyLayout.setVisibility(View.GONE);
            holder.levelApplyAgreeLayout.setVisibility(View.VISIBLE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            if (message.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.icon_lu_hn, holder.levelApplyAgreeTagIcon, false);
                holder.levelApplyAgreeTitle.setText("升级红娘成功");
                holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("恭喜您已成功升级为红娘，您已加入督导 <font color='#FF698F'>%s</font> 的团队", title)));
            } else {
                ImageUtil.showImg(mContext, R.drawable.icon_lu_yl, holder.levelApplyAgreeTagIcon, false);
                holder.levelApplyAgreeTitle.setText("升级月老成功");
                holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("恭喜您已成功升级为月老，您已加入督导 <font color='#FF698F'>%s</font> 的团队", title)));
            }
        } else if (FormatUtil.isNotEmpty(message.getGiftAmount()) && "svAgree".equals(message.getGiftAmount())) {
            // Supervisor approval notice, using the same card as the matchmaker one but with one
            // fixed icon and text whatever the gender.
            holder.levelApplyLayout.setVisibility(View.GONE);
            holder.levelApplyAgreeLayout.setVisibility(View.VISIBLE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            ImageUtil.showImg(mContext, R.drawable.icon_dd_chat, holder.levelApplyAgreeTagIcon, false);
            holder.levelApplyAgreeTitle.setText("升级督导成功");
            holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("恭喜您已成功升级为督导，您已加入金牌督导 <font color='#FF698F'>%s</font> 的团队", title)));
        } else if (FormatUtil.isNotEmpty(message.getGiftAmount()) && "mmLevelUp".equals(message.getGiftAmount())) {
            // Matchmaker application card. Row labels are written on every bind, and the fourth
            // row and its icon are made visible again, because the svLevelUp branch hides them on
            // the same holder.
            holder.levelApplyLayout.setVisibility(View.VISIBLE);
            holder.levelApplyAgreeLayout.setVisibility(View.GONE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            holder.levelApplyId.setText(String.format("ID:%s", message.getSendId()));
            if (message.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.icon_lu_hn, holder.levelApplyTagIcon, false);
                holder.levelApplyTitle.setText("申请升级红娘");
            } else {
                ImageUtil.showImg(mContext, R.drawable.icon_lu_yl, holder.levelApplyTagIcon, false);
                holder.levelApplyTitle.setText("申请升级月老");
            }
            holder.tag11Label.setText("实名认证：");
            holder.tag12Label.setVisibility(View.INVISIBLE);
            holder.tag21Label.setText("话术流程考核：");
            holder.tag22Label.setVisibility(View.INVISIBLE);
            holder.tag31Label.setText("行为规范考核：");
            holder.tag32Label.setVisibility(View.INVISIBLE);
            holder.tag41Label.setText("可选条件：");
            holder.tag41Label.setVisibility(View.VISIBLE);
            holder.applyInfo4Text.setVisibility(View.VISIBLE);
            holder.applyInfo4TagIcon.setVisibility(View.VISIBLE);

            boolean isSpecial = false;
            // location: four conditions separated by "____"
            String[] arr = message.getLocation().split("____");
            // String.split drops trailing empty parts, so "true____1____1____" gives three parts
            // and skips this block. That leaves the rows' texts and icons from the previous
            // binding and isSpecial false. The first and fourth parts must read exactly "true";
            // the middle two pass when non-empty and not "0". Example "true____2____0____true":
            // authenticated, process passed, evaluation failed, condition met, so isSpecial is
            // false.
            if (arr.length == 4) {
                boolean isRegister = FormatUtil.isNotEmpty(arr[0]) && "true".equals(arr[0]);
                boolean isPass = FormatUtil.isNotEmpty(arr[1]) && !"0".equals(arr[1]);
                boolean isEvaluationPass = FormatUtil.isNotEmpty(arr[2]) && !"0".equals(arr[2]);
                boolean isSp = FormatUtil.isNotEmpty(arr[3]) && "true".equals(arr[3]);

                holder.applyInfo1Text.setText(String.format("%s", isRegister ? "已认证" : "未认证"));
                holder.applyInfo2Text.setText(String.format("%s", isPass ? "已通过" : "未通过"));
                holder.applyInfo3Text.setText(String.format("%s", isEvaluationPass ? "已通过" : "未通过"));
                holder.applyInfo4Text.setText(String.format("%s", isSp ? "已满足" : "未有满足条件"));
                if (isRegister) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo1TagIcon, false);
                    holder.applyInfo1Text.setTextColor(mContext.getResources().getColor(R.color.color_chat_apply));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo1TagIcon, false);
                    holder.applyInfo1Text.setTextColor(mContext.getResources().getColor(R.color.color_hn_red));
                }
                if (isPass) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo2TagIcon, false);
                    holder.applyInfo2Text.setTextColor(mContext.getResources().getColor(R.color.color_chat_apply));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo2TagIcon, false);
                    holder.applyInfo2Text.setTextColor(mContext.getResources().getColor(R.color.color_hn_red));
                }
                if (isEvaluationPass) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo3TagIcon, false);
                    holder.applyInfo3Text.setTextColor(mContext.getResources().getColor(R.color.color_chat_apply));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo3TagIcon, false);
                    holder.applyInfo3Text.setTextColor(mContext.getResources().getColor(R.color.color_hn_red));
                }
                if (isSp) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo4TagIcon, false);
                    holder.applyInfo4Text.setTextColor(mContext.getResources().getColor(R.color.color_chat_apply));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo4TagIcon, false);
                    holder.applyInfo4Text.setTextColor(mContext.getResources().getColor(R.color.color_hn_red));
                }
                // Only when all four checks hold does a left row offer the agree control, and only
                // then does a right row claim its conditions are met.
                isSpecial = isRegister && isPass && isEvaluationPass && isSp;
            }
            // The application avatar follows the same rule as the row avatar. A value starting
            // with "http" is used as is, any other non-empty value is appended to the fixed avatar
            // prefix, and an empty one picks the default drawable by gender, where 2 is the girl
            // image.
            if (FormatUtil.isNotEmpty(icon)) {

                if (icon.startsWith("http")) {
                    ImageUtil.showImg(mContext, icon, holder.levelApplyIcon, true);
                } else {
                    ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + icon, holder.levelApplyIcon, true);
                }
            } else {
                if (message.getGender() == 2) {
                    ImageUtil.showImg(mContext, R.drawable.default_girl, holder.levelApplyIcon, true);
                } else {
                    ImageUtil.showImg(mContext, R.drawable.default_boy, holder.levelApplyIcon, true);
                }
            }
            // The applicant name is passed through FormatUtil.subString with 5 before display, and
            // the role badge stays hidden for this kind.
            holder.levelApplyName.setText(FormatUtil.subString(title, 5));
            holder.levelApplyRoleIcon.setVisibility(View.GONE);
            // On left rows, a set looker id replaces the controls with the bound line. Otherwise
            // the agree control appears only when every condition holds, and it calls the third
            // handler. The give-up text has its listener removed, so it triggers nothing in this
            // branch, unlike goldSvLevelUp, which wires it to the fifth handler.
            if (getItemViewType(position) == TYPE_LEFT) {
                if (FormatUtil.isNotEmpty(message.getLookerId())) {
                    holder.applyInfo6Layout.setVisibility(View.GONE);
                    holder.applyInfo5Text.setVisibility(View.VISIBLE);
                    holder.applyInfo5Text.setText("已成功绑定");
                } else {
                    if (isSpecial) {
                        holder.applyInfo6Layout.setVisibility(View.VISIBLE);
                        holder.applyInfo5Text.setVisibility(View.GONE);
                        holder.applyInfo6Text.setText("同意并绑定");
                        holder.applyInfo7Text.setText("放弃");
                        holder.applyInfo7Text.setOnClickListener(null);
                        holder.applyInfo6Text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler3.onItemClick(position);
                            }
                        });
                    } else {
                        holder.applyInfo6Layout.setVisibility(View.GONE);
                        holder.applyInfo5Text.setVisibility(View.VISIBLE);
                        holder.applyInfo5Text.setText("对方有条件不满足，暂不能升级");
                    }
                }
            } else {
                // Right rows never get controls, only a status line chosen by the same
                // all-conditions check.
                holder.applyInfo6Layout.setVisibility(View.GONE);
                holder.applyInfo5Text.setVisibility(View.VISIBLE);
                if (isSpecial) {
                    holder.applyInfo5Text.setText("条件满足，待对方处理");
                } else {
                    holder.applyInfo5Text.setText("您有条件不满足，暂不能升级");
                }
            }
        } else if (FormatUtil.isNotEmpty(message.getGiftAmount()) && "goldSvAgree".equals(message.getGiftAmount())) {
            // First notice after a master approves. Both tasks show zero progress, in the unmet
            // colour #FF5E87. With an unbind threshold of 1000 and a gift target of 300 from
            // preferences, the text names 1000 for task one and reads 0/300 for task two, and the
            // hint repeats 300.
            holder.levelApplyLayout.setVisibility(View.GONE);
            holder.levelApplyAgreeLayout.setVisibility(View.VISIBLE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);

            int unbind = Preference.getInt(mContext, "key_tag_unbind");
            int diamond = Preference.getInt(mContext, "key_tag_diamond");

            ImageUtil.showImg(mContext, R.drawable.ic_gold_up, holder.levelApplyAgreeTagIcon, false);
            holder.levelApplyAgreeTitle.setText("已同意你的出师申请");
            holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("" +
                    "师傅已同意了你的出师申请，请在七天内同时满足两个任务即可出师，否则出师失败！" +
                    "<br/> <B><font color='#333333'>%s</font></B>解绑自己团队中的一个当月业绩不低于%s的红娘或月老加入金牌师傅的团队中" +
                    "<br/><B>任务进度：<font color='#FF5E87'> 0</font>/1" +
                    "<br/><br/> <font color='#333333'>%s</font></B>谢师礼" +
                    "<br/><B>任务进度：<font color='#FF5E87'>%s</font>/%s</B>" +
                    "<br/><font color='#999999' size='10px'>(提示：7天内累计礼物值大于等于%s爱心)</font>", "任务1：", unbind, "任务2：", 0, diamond, diamond)));
        } else if (FormatUtil.isNotEmpty(message.getGiftAmount()) && "goldSvTask".equals(message.getGiftAmount())) {
            holder.levelApplyLayout.setVisibility(View.GONE);
            holder.levelApplyAgreeLayout.setVisibility(View.VISIBLE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            Preference.getInt(mContext, "key_tag_num_team");
            Preference.getInt(mContext, "key_tag_total_income");
            Preference.getInt(mContext, "key_tag_num_income");
            Preference.getInt(mContext, "key_tag_num_host");
            Preference.getInt(mContext, "key_tag_income");

            // Thresholds shared with goldSvAgree are read fresh on every bind, so a changed
            // preference shows up on the next rebind.
            int unbind = Preference.getInt(mContext, "key_tag_unbind");
            int diamond = Preference.getInt(mContext, "key_tag_diamond");

            ImageUtil.showImg(mContext, R.drawable.ic_gold_up, holder.levelApplyAgreeTagIcon, false);
            holder.levelApplyAgreeTitle.setText("已同意你的出师申请");
            // location: task 1 progress and task 2 progress separated by "____"
            String[] arr = message.getLocation().split("____");
            // The location holds task one progress and the task two amount. With a gift target of
            // 300, "1____350" shows task one as 1/1 and task two as 350/300, both in the met
            // colour #27D4A0. "0____120" shows 0/1 and 120/300, both in #FF5E87. Any positive
            // first part counts as done, and non-numeric parts count as 0 through parseProgress.
            if (arr.length == 2) {
                int target = parseProgress(arr[0]);
                int content = parseProgress(arr[1]);
                if (target > 0) {
                    if (content >= diamond) {
                        holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("" +
                                "师傅已同意了你的出师申请，请在七天内同时满足两个任务即可出师，否则出师失败！" +
                                "<br/> <B><font color='#333333'>%s</font></B>解绑自己团队中的一个当月业绩不低于%s的红娘或月老加入金牌师傅的团队中" +
                                "<br/><B>任务进度：<font color='#27D4A0'> 1</font>/1" +
                                "<br/><br/> <font color='#333333'>%s</font></B>谢师礼" +
                                "<br/><B>任务进度：<font color='#27D4A0'>%s</font>/%s</B>" +
                                "<br/><font color='#999999' size='10px'>(提示：7天内累计礼物值大于等于%s爱心)</font>", "任务1：", unbind, "任务2：", content, diamond, diamond)));
                    } else {
                        holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("" +
                                "师傅已同意了你的出师申请，请在七天内同时满足两个任务即可出师，否则出师失败！" +
                                "<br/> <B><font color='#333333'>%s</font></B>解绑自己团队中的一个当月业绩不低于%s的红娘或月老加入金牌师傅的团队中" +
                                "<br/><B>任务进度：<font color='#27D4A0'> 1</font>/1" +
                                "<br/><br/> <font color='#333333'>%s</font></B>谢师礼" +
                                "<br/><B>任务进度：<font color='#FF5E87'>%s</font>/%s</B>" +
                                "<br/><font color='#999999' size='10px'>(提示：7天内累计礼物值大于等于%s爱心)</font>", "任务1：", unbind, "任务2：", content, diamond, diamond)));
                    }
                } else {
                    if (content >= diamond) {
                        holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("" +
                                "师傅已同意了你的出师申请，请在七天内同时满足两个任务即可出师，否则出师失败！" +
                                "<br/> <B><font color='#333333'>%s</font></B>解绑自己团队中的一个当月业绩不低于%s的红娘或月老加入金牌师傅的团队中" +
                                "<br/><B>任务进度：<font color='#FF5E87'> 0</font>/1" +
                                "<br/><br/> <font color='#333333'>%s</font></B>谢师礼" +
                                "<br/><B>任务进度：<font color='#27D4A0'>%s</font>/%s</B>" +
                                "<br/><font color='#999999' size='10px'>(提示：7天内累计礼物值大于等于%s爱心)</font>", "任务1：", unbind, "任务2：", content, diamond, diamond)));
                    } else {
                        holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("" +
                                "师傅已同意了你的出师申请，请在七天内同时满足两个任务即可出师，否则出师失败！" +
                                "<br/> <B><font color='#333333'>%s</font></B>解绑自己团队中的一个当月业绩不低于%s的红娘或月老加入金牌师傅的团队中" +
                                "<br/><B>任务进度：<font color='#FF5E87'> 0</font>/1" +
                                "<br/><br/> <font color='#333333'>%s</font></B>谢师礼" +
                                "<br/><B>任务进度：<font color='#FF5E87'>%s</font>/%s</B>" +
                                "<br/><font color='#999999' size='10px'>(提示：7天内累计礼物值大于等于%s爱心)</font>", "任务1：", unbind, "任务2：", content, diamond, diamond)));
                    }
                }
            } else {
                // Any other part count, including an empty location, which splits to a single
                // empty part, shows both tasks at zero against the stored targets.
                holder.levelApplyAgreeName.setText(Html.fromHtml(String.format("" +
                        "师傅已同意了你的出师申请，请在七天内同时满足两个任务即可出师，否则出师失败！" +
                        "<br/> <B><font color='#333333'>%s</font></B>解绑自己团队中的一个当月业绩不低于%s的红娘或月老加入金牌师傅的团队中" +
                        "<br/><B>任务进度：<font color='#FF5E87'> 0</font>/1" +
                        "<br/><br/> <font color='#333333'>%s</font></B>谢师礼" +
                        "<br/><B>任务进度：<font color='#FF5E87'>0</font>/%s</B>" +
                        "<br/></B><font color='#999999' size='10px'>(提示：7天内累计礼物值大于等于%s爱心)</font>", "任务1：", unbind, "任务2：", diamond, diamond)));
            }
        } else if (FormatUtil.isNotEmpty(message.getGiftAmount()) && "goldSvLevelUp".equals(message.getGiftAmount())) {
            // Gold supervisor application card. Four numeric team figures from the location are
            // compared against thresholds kept in preferences.
            holder.levelApplyLayout.setVisibility(View.VISIBLE);
            holder.levelApplyAgreeLayout.setVisibility(View.GONE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            holder.levelApplyId.setText(String.format("ID:%s", message.getSendId()));

            ImageUtil.showImg(mContext, R.drawable.ic_gold_up, holder.levelApplyTagIcon, false);
            holder.levelApplyTitle.setText("升级金牌督导");
            holder.tag11Label.setText("团队人数：");
            holder.tag12Label.setVisibility(View.INVISIBLE);
            holder.tag21Label.setText("团队总业绩：");
            holder.tag22Label.setVisibility(View.INVISIBLE);
            holder.tag31Label.setText("团队开播人数：");
            holder.tag32Label.setVisibility(View.INVISIBLE);
            holder.tag41Label.setText("个人业绩大于300元人数：");
            holder.tag41Label.setVisibility(View.VISIBLE);
            holder.applyInfo4Text.setVisibility(View.VISIBLE);
            holder.applyInfo4TagIcon.setVisibility(View.VISIBLE);

            boolean isSpecial = false;
            String[] arr = message.getLocation().split("____");
            // Each non-empty part must be a decimal integer, since Integer.parseInt is called on
            // it directly, and it passes when it reaches its threshold. With thresholds 10, 6000,
            // 3 and 2, "12____5000____3____2" meets tasks one, three and four but not task two.
            // That shows 5000/6000 in #FF5E87, leaves isSpecial false, and offers no controls.
            if (arr.length == 4) {
                int tagNumTeam = Preference.getInt(mContext, "key_tag_num_team");
                int tagTotalIncome = Preference.getInt(mContext, "key_tag_total_income");
                int tagNumHost = Preference.getInt(mContext, "key_tag_num_host");
                int tagNumIncome = Preference.getInt(mContext, "key_tag_num_income");
                int tagIncome = Preference.getInt(mContext, "key_tag_income");

                // The fourth label is rewritten to embed the stored personal income threshold,
                // replacing the fixed 300 set just above.
                holder.tag41Label.setText(String.format("个人业绩大于%s元人数：", tagIncome));
                boolean isTask1 = FormatUtil.isNotEmpty(arr[0]) && Integer.parseInt(arr[0]) >= tagNumTeam;
                boolean isTask2 = FormatUtil.isNotEmpty(arr[1]) && Integer.parseInt(arr[1]) >= tagTotalIncome;
                boolean isTask3 = FormatUtil.isNotEmpty(arr[2]) && Integer.parseInt(arr[2]) >= tagNumHost;
                boolean isTask4 = FormatUtil.isNotEmpty(arr[3]) && Integer.parseInt(arr[3]) >= tagNumIncome;

                // Base colour is reset because the other application branches colour these same
                // texts by result. Here only the numerator inside the HTML carries the met or
                // unmet colour.
                holder.applyInfo1Text.setTextColor(Color.parseColor("#666666"));
                holder.applyInfo2Text.setTextColor(Color.parseColor("#666666"));
                holder.applyInfo3Text.setTextColor(Color.parseColor("#666666"));
                holder.applyInfo4Text.setTextColor(Color.parseColor("#666666"));

                if (isTask1) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo1TagIcon, false);
                    holder.applyInfo1Text.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/%s", arr[0], tagNumTeam)));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo1TagIcon, false);
                    holder.applyInfo1Text.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/%s", arr[0], tagNumTeam)));
                }
                if (isTask2) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo2TagIcon, false);
                    holder.applyInfo2Text.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/%s", arr[1], tagTotalIncome)));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo2TagIcon, false);
                    holder.applyInfo2Text.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/%s", arr[1], tagTotalIncome)));
                }
                if (isTask3) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo3TagIcon, false);
                    holder.applyInfo3Text.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/%s", arr[2], tagNumHost)));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo3TagIcon, false);
                    holder.applyInfo3Text.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/%s", arr[2], tagNumHost)));
                }
                if (isTask4) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo4TagIcon, false);
                    holder.applyInfo4Text.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/%s", arr[3], tagNumIncome)));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo4TagIcon, false);
                    holder.applyInfo4Text.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/%s", arr[3], tagNumIncome)));
                }
                isSpecial = isTask1 && isTask2 && isTask3 && isTask4;
            }
            if (FormatUtil.isNotEmpty(icon)) {
                if (icon.startsWith("http")) {
                    ImageUtil.showImg(mContext, icon, holder.levelApplyIcon, true);
                } else {
                    ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + icon, holder.levelApplyIcon, true);
                }
            } else {
                if (message.getGender() == 2) {
                    ImageUtil.showImg(mContext, R.drawable.default_girl, holder.levelApplyIcon, true);
                } else {
                    ImageUtil.showImg(mContext, R.drawable.default_boy, holder.levelApplyIcon, true);
                }
            }
            holder.levelApplyName.setText(FormatUtil.subString(title, 5));
            // Role badge hidden, as in mmLevelUp; only svLevelUp shows it.
            holder.levelApplyRoleIcon.setVisibility(View.GONE);

            // When every figure passes on a left row without a looker id, both controls are live:
            // agree calls the third handler and refuse calls the fifth. A set looker id shows the
            // approved line instead.
            if (getItemViewType(position) == TYPE_LEFT) {
                if (FormatUtil.isNotEmpty(message.getLookerId())) {
                    holder.applyInfo6Layout.setVisibility(View.GONE);
                    holder.applyInfo5Text.setVisibility(View.VISIBLE);
                    holder.applyInfo5Text.setText("已同意出师");
                } else {
                    if (isSpecial) {
                        holder.applyInfo6Layout.setVisibility(View.VISIBLE);
                        holder.applyInfo5Text.setVisibility(View.GONE);
                        holder.applyInfo6Text.setText("同意出师");
                        holder.applyInfo7Text.setText("拒绝出师");
                        holder.applyInfo6Text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler3.onItemClick(position);
                            }
                        });
                        holder.applyInfo7Text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler5.onItemClick(position);
                            }
                        });
                    } else {
                        holder.applyInfo6Layout.setVisibility(View.GONE);
                        holder.applyInfo5Text.setVisibility(View.VISIBLE);
                        holder.applyInfo5Text.setText("对方有条件不满足，暂不能出师");
                    }
                }
            } else {
                holder.applyInfo6Layout.setVisibility(View.GONE);
                holder.applyInfo5Text.setVisibility(View.VISIBLE);
                if (isSpecial) {
                    holder.applyInfo5Text.setText("条件满足，待对方处理");
                } else {
                    holder.applyInfo5Text.setText("您有条件不满足，暂不能出师");
                }
            }
        } else if (FormatUtil.isNotEmpty(message.getGiftAmount()) && "svLevelUp".equals(message.getGiftAmount())) {
            // Supervisor application with three conditions. The fourth row, its label and its icon
            // are hidden here, which is why the other application branches make them visible
            // again.
            holder.levelApplyLayout.setVisibility(View.VISIBLE);
            holder.levelApplyAgreeLayout.setVisibility(View.GONE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            holder.levelApplyId.setText(String.format("ID:%s", message.getSendId()));

            ImageUtil.showImg(mContext, R.drawable.icon_dd_chat, holder.levelApplyTagIcon, false);
            holder.levelApplyTitle.setText("申请升级督导");
            holder.tag11Label.setText("实名认证：");
            holder.tag12Label.setVisibility(View.INVISIBLE);
            holder.tag21Label.setText("督导考试成绩：");
            holder.tag22Label.setVisibility(View.INVISIBLE);
            holder.tag31Label.setText("可选条件：");
            holder.tag32Label.setVisibility(View.INVISIBLE);
            holder.tag41Label.setText("督导考试成绩：");
            holder.tag41Label.setVisibility(View.GONE);
            holder.applyInfo4Text.setVisibility(View.GONE);
            holder.applyInfo4TagIcon.setVisibility(View.GONE);

            boolean isSpecial = false;
            String[] arr = message.getLocation().split("____");
            // Unlike mmLevelUp, parts are not checked for emptiness, so an empty second part is
            // not "0" and counts as passed. Example "true____85____false": authenticated and exam
            // passed, but the optional condition is unmet, so isSpecial is false.
            if (arr.length == 3) {
                boolean isRegister = "true".equals(arr[0]);
                boolean isPass = !"0".equals(arr[1]);
                boolean isSp = "true".equals(arr[2]);

                holder.applyInfo1Text.setText(String.format("%s", isRegister ? "已认证" : "未认证"));
                holder.applyInfo2Text.setText(String.format("%s", isPass ? "已通过" : "未通过"));
                holder.applyInfo3Text.setText(String.format("%s", isSp ? "已满足" : "未有满足条件"));

                if (isRegister) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo1TagIcon, false);
                    holder.applyInfo1Text.setTextColor(mContext.getResources().getColor(R.color.color_chat_apply));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo1TagIcon, false);
                    holder.applyInfo1Text.setTextColor(mContext.getResources().getColor(R.color.color_hn_red));
                }

                if (isPass) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo2TagIcon, false);
                    holder.applyInfo2Text.setTextColor(mContext.getResources().getColor(R.color.color_chat_apply));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo2TagIcon, false);
                    holder.applyInfo2Text.setTextColor(mContext.getResources().getColor(R.color.color_hn_red));
                }

                if (isSp) {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_yes, holder.applyInfo3TagIcon, false);
                    holder.applyInfo3Text.setTextColor(mContext.getResources().getColor(R.color.color_chat_apply));
                } else {
                    ImageUtil.showImg(mContext, R.drawable.icon_apply_no, holder.applyInfo3TagIcon, false);
                    holder.applyInfo3Text.setTextColor(mContext.getResources().getColor(R.color.color_hn_red));
                }
                // Evaluates the same three tests as the flags above, so the result equals
                // isRegister && isPass && isSp.
                isSpecial = "true".equals(arr[0]) && !"0".equals(arr[1]) && "true".equals(arr[2]);
            }

            if (FormatUtil.isNotEmpty(icon)) {
                if (icon.startsWith("http")) {
                    ImageUtil.showImg(mContext, icon, holder.levelApplyIcon, true);
                } else {
                    ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + icon, holder.levelApplyIcon, true);
                }
            } else {
                if (message.getGender() == 2) {
                    ImageUtil.showImg(mContext, R.drawable.default_girl, holder.levelApplyIcon, true);
                } else {
                    ImageUtil.showImg(mContext, R.drawable.default_boy, holder.levelApplyIcon, true);
                }
            }
            holder.levelApplyName.setText(FormatUtil.subString(title, 5));
            // Only this application kind shows the applicant's current role badge, picked by
            // gender, with 2 taking the 红娘 icon.
            holder.levelApplyRoleIcon.setVisibility(View.VISIBLE);
            if (message.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.icon_hn_new, holder.levelApplyRoleIcon, false);
            } else {
                ImageUtil.showImg(mContext, R.drawable.icon_yl_new, holder.levelApplyRoleIcon, false);
            }

            if (getItemViewType(position) == TYPE_LEFT) {
                if (FormatUtil.isNotEmpty(message.getLookerId())) {
                    holder.applyInfo6Layout.setVisibility(View.GONE);
                    holder.applyInfo5Text.setVisibility(View.VISIBLE);
                    holder.applyInfo5Text.setText("已成功绑定");
                } else {
                    if (isSpecial) {
                        holder.applyInfo6Layout.setVisibility(View.VISIBLE);
                        holder.applyInfo5Text.setVisibility(View.GONE);
                        holder.applyInfo6Text.setText("同意并绑定");
                        holder.applyInfo7Text.setText("放弃");
                        holder.applyInfo7Text.setOnClickListener(null);
                        holder.applyInfo6Text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler3.onItemClick(position);
                            }
                        });
                    } else {
                        holder.applyInfo6Layout.setVisibility(View.GONE);
                        holder.applyInfo5Text.setVisibility(View.VISIBLE);
                        holder.applyInfo5Text.setText("对方有条件不满足，暂不能升级");
                    }
                }
            } else {
                holder.applyInfo6Layout.setVisibility(View.GONE);
                holder.applyInfo5Text.setVisibility(View.VISIBLE);
                if (isSpecial) {
                    holder.applyInfo5Text.setText("条件满足，待对方处理");
                } else {
                    holder.applyInfo5Text.setText("您有条件不满足，暂不能升级");
                }
            }
        } else {
            // Plain text bubble, the fallback for every message that no card branch claims.
            holder.levelApplyLayout.setVisibility(View.GONE);
            holder.levelApplyAgreeLayout.setVisibility(View.GONE);
            holder.giftLayout.setVisibility(View.GONE);
            holder.chargeLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);

            // Between two fixed epoch-millisecond bounds, bubbles use the themed backgrounds with
            // white text and the extra tag icon. Outside that window, the normal backgrounds and
            // black text are set. Both paths set all three, so recycled rows never mix themes, and
            // the left or right background follows the view type.
            if (System.currentTimeMillis() > 1569859200000L && System.currentTimeMillis() < 1570723200000L) {
                holder.gqTagIcon.setVisibility(View.VISIBLE);
                holder.contentText.setTextColor(Color.WHITE);
                if (getItemViewType(position) == TYPE_LEFT) {
                    holder.content2Layout.setBackgroundResource(R.drawable.bg_msg_private_left_content_101);
                } else {
                    holder.content2Layout.setBackgroundResource(R.drawable.bg_msg_private_right_content_101);
                }
            } else {
                holder.gqTagIcon.setVisibility(View.GONE);
                holder.contentText.setTextColor(Color.BLACK);
                if (getItemViewType(position) == TYPE_LEFT) {
                    holder.content2Layout.setBackgroundResource(R.drawable.bg_msg_private_left_content);
                } else {
                    holder.content2Layout.setBackgroundResource(R.drawable.bg_msg_private_right_content);
                }
            }

            String content = message.getContent();
            if (FormatUtil.isNotEmpty(content)) {
                // Group invitation. A set looker id shows the joined label. Otherwise, the agree
                // label depends on the locally stored gender: 2 shows plain agree, and any other
                // value shows the variant with the heart cost.
                if (content.equals("【群组邀请】")) {
                    holder.confirmText.setVisibility(View.VISIBLE);
                    if (FormatUtil.isNotEmpty(message.getLookerId())) {
                        holder.confirmText.setText("已加入");
                    } else {
                        if (Preference.getInt(mContext, "userGender") == 2) {
                            holder.confirmText.setText("同意");
                        } else {
                            holder.confirmText.setText("同意(10爱心)");
                        }
                    }

                    // The group id field packs three parts: the second is the group name and the
                    // third a picture for the sub icon, shown only when non-empty. Example
                    // "g1____Hiking____pic.png" names Hiking and loads pic.png under the avatar
                    // prefix. Any other part count shows the invitation without a name.
                    String[] arr = message.getGid().split("____");
                    if (arr.length == 3) {
                        holder.contentText.setText(String.format("邀请你加入群组%s", arr[1]));
                        if (FormatUtil.isNotEmpty(arr[2])) {
                            holder.subIcon.setVisibility(View.VISIBLE);
                            if (arr[2].startsWith("http")) {
                                ImageUtil.showImg(mContext, arr[2], holder.subIcon, true);
                            } else {
                                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + arr[2], holder.subIcon, true);
                            }
                        }
                    } else {
                        holder.contentText.setText("邀请你加入群组");
                    }

                    // Confirm taps go to the second handler whatever the joined state shown on the
                    // label.
                    holder.confirmText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onItemClickHandler2.onItemClick(position);
                        }
                    });
                } else if (content.equals("【督导绑定消息】")) {
                    holder.confirmText.setVisibility(View.VISIBLE);
                    if (FormatUtil.isNotEmpty(message.getLookerId())) {
                        holder.confirmText.setText("已加入");
                    } else {
                        holder.confirmText.setText("同意");
                    }
                    // The detailed wording needs user info with matchmaker level 2 or 3. Level 3
                    // labels the inviter 金牌督导 and level 2 labels them 督导, and gender 2 picks 她
                    // over 他. The format arguments fill, in order: label, nickname, pronoun,
                    // label, nickname, nickname, nickname.
                    if (userInfo != null && (userInfo.getMatchmaker() == 2 || userInfo.getMatchmaker() == 3)) {
                        String startText1;
                        if (userInfo.getMatchmaker() == 3) {
                            startText1 = "金牌督导";
                        } else {
                            startText1 = "督导";
                        }
                        String nick = userInfo.getNickName();
                        String startText2;
                        if (userInfo.getGender() == 2) {
                            startText2 = "她";
                        } else {
                            startText2 = "他";
                        }

                        holder.contentText.setText(Html.fromHtml(String.format("<B>%s:%s邀请你加入%s的团队</B><br/><br/>" +
                                        "<font color='#FF5E87'>1. 同意后马上加入%s:%s的团队，成为团队中的一员<br/><br/>" +
                                        "2. 只能绑定一个督导或者金牌督导，想绑定其他人必须当前绑定的督导或者金牌督导同意解绑<br/><br/>" +
                                        "3. 一旦同意，不可解绑，解绑需要向%s申请，由%s主动解绑</font>",
                                startText1, nick, startText2, startText1, nick, nick, nick)));
                        holder.confirmText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler2.onItemClick(position);
                            }
                        });
                    } else {
                        // Without qualifying user info, a generic invitation line is shown, still
                        // wired to the second handler.
                        holder.contentText.setText("邀请你加入TA的团队");
                        holder.confirmText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onItemClickHandler2.onItemClick(position);
                            }
                        });
                    }
                } else {
                    holder.confirmText.setVisibility(View.GONE);
                    // Messages from sender id "10000" are rendered as HTML after their escaped
                    // line breaks are converted.
                    if ("10000".equals(message.getSendId())) {
                        // literal "\n" sequences become HTML line breaks
                        String newContent = content.replaceAll("\\\\n", "<br>");
                        holder.contentText.setText(Html.fromHtml(newContent));
                    } else {
                        // For other senders, a message that has a gift amount shows its content
                        // only when the amount names one of the listed team message kinds. Any
                        // other amount gets the unknown-type placeholder, while a message with no
                        // gift amount shows its content as ordinary chat text.
                        if (FormatUtil.isNotEmpty(message.getGiftAmount())) {
                            if ("supervisorInvite".equals(message.getGiftAmount()) ||
                                    "supervisorAppoint".equals(message.getGiftAmount()) ||
                                    "svAgree".equals(message.getGiftAmount()) ||
                                    "svLevelUp".equals(message.getGiftAmount()) ||
                                    "mmAgree".equals(message.getGiftAmount()) ||
                                    "mmLevelUp".equals(message.getGiftAmount()) ||
                                    "goldSvAgree".equals(message.getGiftAmount()) ||
                                    "goldSvTask".equals(message.getGiftAmount()) ||
                                    "goldSvLevelUp".equals(message.getGiftAmount())) {
                                holder.contentText.setText(content);
                            } else {
                                holder.contentText.setText("{未知的消息类型}");
                            }
                        } else {
                            holder.contentText.setText(content);
                        }
                    }
                }
            } else {
                // Empty content also gets the unknown-type placeholder, with the confirm control
                // hidden.
                holder.confirmText.setVisibility(View.GONE);
                holder.contentText.setText("{未知的消息类型}");
            }
        }

        // Row avatar, loaded for every message kind with the same http, prefix or gender-default
        // rule as the application cards.
        if (FormatUtil.isNotEmpty(icon)) {
            if (icon.startsWith("http")) {
                ImageUtil.showImg(mContext, icon, holder.iconImage, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + icon, holder.iconImage, true);
            }
        } else {
            if (message.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, holder.iconImage, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, holder.iconImage, true);
            }
        }

        // The time label appears only when the message asks for it and carries a positive time,
        // which FormatUtil.getChatDistance turns into the displayed text.
        if (message.getTimeShow() && message.getTime() > 0) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(FormatUtil.getChatDistance(message.getTime()));
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe, so the adapter can be created before any message list exists.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up every view of both layouts once per holder. An id missing from the inflated layout
     * comes back null and fails as soon as onBindViewHolder touches that view.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Recharge card views. Stage three uses the point and heart rows, and stage four uses the
         * end layout.
         */
        View chargeLayout;
        TextView chargeTitleText;
        TextView chargeNameText;

        View chargePointLayout;
        TextView chargePointText;

        View chargeHeartLayout;
        TextView chargeHeartText;

        TextView chargeCountText;
        Button chargeConfirmButton;

        View chargeEndLayout;
        TextView chargePointEndText;

        /**
         * Head frame and VIP frame overlays; the visibility rules in onBindViewHolder show at most
         * one of them per row.
         */
        ImageView avatarIcon;
        ImageView iconTag;


        /**
         * Approval notice views, shared by the mmAgree, svAgree, goldSvAgree and goldSvTask
         * branches.
         */
        View levelApplyAgreeLayout;
        ImageView levelApplyAgreeTagIcon;
        TextView levelApplyAgreeTitle;
        TextView levelApplyAgreeName;

        /**
         * Application card views, shared by mmLevelUp, goldSvLevelUp and svLevelUp. The first
         * label of each row names the condition, while the second labels are kept invisible by all
         * three branches.
         */
        View levelApplyLayout;
        ImageView levelApplyTagIcon;
        TextView levelApplyTitle;

        TextView tag11Label;
        TextView tag12Label;
        TextView tag21Label;
        TextView tag22Label;
        TextView tag31Label;
        TextView tag32Label;
        TextView tag41Label;

        ImageView applyInfo1TagIcon;
        ImageView applyInfo2TagIcon;
        ImageView applyInfo3TagIcon;
        ImageView applyInfo4TagIcon;

        ImageView levelApplyIcon;
        ImageView levelApplyRoleIcon;
        TextView levelApplyName;
        TextView levelApplyId;

        TextView applyInfo1Text;
        TextView applyInfo2Text;
        TextView applyInfo3Text;
        TextView applyInfo4Text;
        /**
         * applyInfo5Text carries the status line, and applyInfo6Layout wraps the agree and refuse
         * texts. Each application branch shows exactly one of the two.
         */
        TextView applyInfo5Text;
        TextView applyInfo6Text;
        TextView applyInfo7Text;
        View applyInfo6Layout;

        ImageView iconImage;
        ImageView giftIcon;
        ImageView subIcon;
        TextView titleText;
        TextView contentText;
        TextView timeText;
        View giftLayout;
        TextView giftStatusText;
        TextView giftDetailText;
        TextView giftCostText;
        /**
         * Themed tag icon, made visible only by the plain-text branch inside its time window and
         * hidden by the gift branch.
         */
        View gqTagIcon;

        View contentLayout;
        TextView confirmText;

        View content2Layout;


        private MessageViewHolder(View itemView) {
            super(itemView);
            levelApplyTagIcon = itemView.findViewById(R.id.item_level_apply_tag);
            avatarIcon = itemView.findViewById(R.id.item_icon_avatar);

            levelApplyAgreeTagIcon = itemView.findViewById(R.id.item_level_apply_agree_tag);
            levelApplyAgreeTitle = itemView.findViewById(R.id.item_level_apply_agree_title);
            levelApplyTitle = itemView.findViewById(R.id.item_level_apply_title);
            tag11Label = itemView.findViewById(R.id.tv_tag11);
            tag12Label = itemView.findViewById(R.id.tv_tag12);
            tag21Label = itemView.findViewById(R.id.tv_tag21);
            tag22Label = itemView.findViewById(R.id.tv_tag22);
            tag31Label = itemView.findViewById(R.id.tv_tag31);
            tag32Label = itemView.findViewById(R.id.tv_tag32);
            tag41Label = itemView.findViewById(R.id.tv_tag41);
            levelApplyAgreeLayout = itemView.findViewById(R.id.layout_level_apply_agree);
            levelApplyAgreeName = itemView.findViewById(R.id.item_level_apply_agree_name);

            levelApplyLayout = itemView.findViewById(R.id.layout_level_apply);
            applyInfo1TagIcon = itemView.findViewById(R.id.item_apply_info1_tag);
            applyInfo2TagIcon = itemView.findViewById(R.id.item_apply_info2_tag);
            applyInfo3TagIcon = itemView.findViewById(R.id.item_apply_info3_tag);
            applyInfo4TagIcon = itemView.findViewById(R.id.item_apply_info4_tag);

            levelApplyIcon = itemView.findViewById(R.id.item_level_apply_icon);
            levelApplyRoleIcon = itemView.findViewById(R.id.item_level_apply_role);
            levelApplyName = itemView.findViewById(R.id.item_level_apply_name);
            levelApplyId = itemView.findViewById(R.id.item_level_apply_id);

            applyInfo1Text = itemView.findViewById(R.id.item_apply_info1);
            applyInfo2Text = itemView.findViewById(R.id.item_apply_info2);
            applyInfo3Text = itemView.findViewById(R.id.item_apply_info3);
            applyInfo4Text = itemView.findViewById(R.id.item_apply_info4);
            applyInfo5Text = itemView.findViewById(R.id.item_apply_info5);
            applyInfo6Text = itemView.findViewById(R.id.item_apply_info6);
            applyInfo7Text = itemView.findViewById(R.id.item_apply_info7);
            applyInfo6Layout = itemView.findViewById(R.id.layout_apply_info6);

            iconImage = itemView.findViewById(R.id.item_icon);
            giftIcon = itemView.findViewById(R.id.item_gift_icon);
            subIcon = itemView.findViewById(R.id.item_icon_sub);
            titleText = itemView.findViewById(R.id.item_title);
            contentText = itemView.findViewById(R.id.item_content);
            timeText = itemView.findViewById(R.id.item_time);
            giftLayout = itemView.findViewById(R.id.item_gift);
            giftStatusText = itemView.findViewById(R.id.item_gift_status);
            giftDetailText = itemView.findViewById(R.id.item_gift_detail);
            giftCostText = itemView.findViewById(R.id.item_gift_cost);
            gqTagIcon = itemView.findViewById(R.id.item_gq_tag);
            contentLayout = itemView.findViewById(R.id.layout_content);
            iconTag = itemView.findViewById(R.id.item_icon_tag);
            confirmText = itemView.findViewById(R.id.item_confirm);
            content2Layout = itemView.findViewById(R.id.layout_content2);
            chargeLayout = itemView.findViewById(R.id.layout_charge);
            chargeTitleText = itemView.findViewById(R.id.item_charge_title);
            chargeNameText = itemView.findViewById(R.id.item_charge_name);
            chargePointLayout = itemView.findViewById(R.id.layout_charge_point);
            chargePointText = itemView.findViewById(R.id.item_charge_point);
            chargeHeartLayout = itemView.findViewById(R.id.layout_charge_heart);
            chargeHeartText = itemView.findViewById(R.id.item_charge_heart);
            chargeCountText = itemView.findViewById(R.id.item_charge_count);
            chargeConfirmButton = itemView.findViewById(R.id.item_charge_confirm);

            chargeEndLayout = itemView.findViewById(R.id.layout_charge_end);
            chargePointEndText = itemView.findViewById(R.id.item_charge_point_end);
        }
    }
}

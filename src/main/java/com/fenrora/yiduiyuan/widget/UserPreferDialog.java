/*
 * A bottom-anchored, full-width dialog that builds one of three layouts from the runtime type of
 * the object given to setDataAndEvent. A String yields a charge picker with two payment-type
 * options, a MainPageResponse yields a profile card, and an ActionApplyFriend yields a
 * friend-request card showing the attached gift. Charge and gift lists load lazily from raw JSON
 * resources (gifts can instead come from the application-wide list) and stay cached in fields, so
 * a reused instance does not parse them again. Every user action goes to the single OnClickEvent
 * callback, as either the selected Charge or a CustomEvent with a code and an id, and the dialog
 * then dismisses itself.
 */
package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ChargeInDialogAdapter;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;

public class UserPreferDialog extends AlertDialog {

    private static final String TAG = "UserPreferDialog";

    /**
     * Used for resources, inflation, image loading, preferences and the window service, so every
     * branch depends on it being set by the constructor.
     */
    private Context mContext;

    /**
     * Null until the first friend-request layout is built; once filled it never contains a gift
     * whose id is 100.
     */
    private ArrayList<Gift> giftList;

    /**
     * Selection flags on these Charge objects are changed by grid taps and survive between shows,
     * because the parsed list is kept rather than rebuilt.
     */
    private ArrayList<Charge> chargeList;

    /**
     * Kept in a field so the item-click handler, which is created inside this adapter's own
     * constructor call, can reach the adapter at click time to refresh it.
     */
    private YDY_ChargeInDialogAdapter adapter;

    public UserPreferDialog(@NonNull Context context) {
        this(context, 0);
    }

    public UserPreferDialog(@NonNull Context context, int themeResId) {
        // Every instance uses the UserPreferDialogStyle theme, whichever themeResId is passed.
        super(context, R.style.UserPreferDialogStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /**
     * Fills giftList from XQApplication.giftList when that exists, otherwise from the raw gift
     * JSON, dropping id 100 in both paths. Any exception is swallowed, so giftList can stay null
     * or hold only the entries read before the failure.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList==null){
                InputStream inputStream  = mContext.getResources().openRawResource(R.raw.gift);
                String content;
                try {
                    // The buffer is sized from available() and filled by a single read call, then
                    // decoded with the platform default charset.
                    int length = inputStream.available();
                    byte[] buffer = new byte[length];
                    inputStream.read(buffer);
                    content = new String(buffer);
                } finally {
                    // Closing in finally releases the resource stream even when reading throws.
                    inputStream.close();
                }

                // Each array element is turned back into JSON text with toString so Gson can map
                // it onto a Gift.
                JSONArray jsonArray = new JSONArray(content);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gift gift = gson.fromJson(jsonArray.get(i).toString(), Gift.class);
                    if (gift.getId() == 100) {
                        continue;
                    }
                    giftList.add(gift);
                }
            }else {
                // Copying into a new list keeps the id filter from altering the shared
                // application-wide list.
                giftList = new ArrayList<>();
                for (Gift gift : XQApplication.giftList){
                    if (gift.getId() == 100) {
                        continue;
                    }
                    giftList.add(gift);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the raw charge JSON into chargeList in file order. As with gifts, any exception is
     * swallowed and can leave the list null or partly filled.
     */
    private void parseCharge() {
        try {
            InputStream inputStream  = mContext.getResources().openRawResource(R.raw.charge);
            String content;
            try {
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                content = new String(buffer);
            } finally {
                inputStream.close();
            }

            JSONArray jsonArray = new JSONArray(content);
            Gson gson = new Gson();
            chargeList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Charge charge = gson.fromJson(jsonArray.get(i).toString(), Charge.class);
                // Pre-selecting the first entry means a confirm tap before any grid tap still
                // finds a selected charge; with three entries, only index 0 starts selected.
                if (i==0) {
                    charge.setSelected(true);
                }
                chargeList.add(charge);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Must be called after construction to give the dialog content. It shows the dialog first,
     * then picks a layout by the data's type, inflates it, wires each click to onClickEvent, sizes
     * the window with setMargin and sets the content view.
     */
    public void setDataAndEvent(Object data, final OnClickEvent onClickEvent) {
        // Outside taps do nothing, so the dialog closes only through its close button or one of
        // its actions.
        this.setCanceledOnTouchOutside(false);
        show();

        // The string's value is never read; only its type selects the charge layout.
        if (data instanceof String) {

            if (chargeList==null) {
                parseCharge();
            }
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay, null);
            final View close = rootView.findViewById(R.id.dialog_close);
            final TextView title = rootView.findViewById(R.id.dialog_title);
            final Button confirm = rootView.findViewById(R.id.dialog_confirm);

            final View payType1 = rootView.findViewById(R.id.dialog_pay_type1);
            final View payType2 = rootView.findViewById(R.id.dialog_pay_type2);

            final ImageView dialog_pay_tag1 = rootView.findViewById(R.id.dialog_pay_tag1);
            final ImageView dialog_pay_tag2 = rootView.findViewById(R.id.dialog_pay_tag2);

            // The second payment option starts selected, matching the initial confirm tag of 1.
            payType1.setBackgroundResource(R.drawable.bg_pay_unselected);
            payType2.setBackgroundResource(R.drawable.bg_pay_selected);
            dialog_pay_tag1.setVisibility(View.INVISIBLE);
            dialog_pay_tag2.setVisibility(View.VISIBLE);

            // The confirm button's tag holds the chosen payment type: 0 for the first option, 1
            // for the second. It is read back as an Integer when confirming, so it must stay an
            // Integer.
            confirm.setTag(1);

            ImageView iv_pay_wx = rootView.findViewById(R.id.iv_pay_wx);
            ImageView iv_pay_zfb = rootView.findViewById(R.id.iv_pay_zfb);

            ImageUtil.showImg(mContext, R.drawable.icon_room_pay_wx, iv_pay_wx,false);
            ImageUtil.showImg(mContext, R.drawable.icon_room_pay_ali, iv_pay_zfb,false);

            // Both markers load the same drawable; only their visibility shows which option is
            // chosen.
            ImageUtil.showImg(mContext, R.drawable.icon_room_pay_selected, dialog_pay_tag1,false);
            ImageUtil.showImg(mContext, R.drawable.icon_room_pay_selected, dialog_pay_tag2,false);

            payType1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType1.setBackgroundResource(R.drawable.bg_pay_selected);
                    payType2.setBackgroundResource(R.drawable.bg_pay_unselected);
                    dialog_pay_tag1.setVisibility(View.VISIBLE);
                    dialog_pay_tag2.setVisibility(View.INVISIBLE);
                    // Only the tag changes here; the charge itself is stamped with it later, on
                    // confirm.
                    confirm.setTag(0);

                }
            });

            payType2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    payType1.setBackgroundResource(R.drawable.bg_pay_unselected);
                    payType2.setBackgroundResource(R.drawable.bg_pay_selected);
                    dialog_pay_tag1.setVisibility(View.INVISIBLE);
                    dialog_pay_tag2.setVisibility(View.VISIBLE);
                    confirm.setTag(1);
                }
            });


            // Clears every selected flag and then sets the tapped one, so exactly one charge is
            // selected. Tapping position 2 marks only index 2, writes its price into the confirm
            // label and redraws the whole grid.
            adapter = new YDY_ChargeInDialogAdapter(mContext, chargeList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    Log.d(TAG, "onItemClick: " + position);
                    for (int i = 0; i < chargeList.size(); i++) {
                        chargeList.get(i).setSelected(false);
                    }
                    chargeList.get(position).setSelected(true);
                    confirm.setText(String.format("立即支付（%s元）", chargeList.get(position).getPrice()));
                    adapter.notifyDataSetChanged();
                }
            });

            // Shows the integer stored under the diamond preference key.
            title.setText(String.format("我的爱心：%s", Preference.getInt(mContext, "diamond")));
            RecyclerView recyclerView = rootView.findViewById(R.id.dialog_recycler);
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Stamps the payment type from the tag onto the first selected charge, passes that
            // Charge to the callback and dismisses. If no charge is selected, nothing happens and
            // the dialog stays open.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < chargeList.size(); i++) {
                        if (chargeList.get(i).isSelected()) {
                            chargeList.get(i).setChargeType((Integer) confirm.getTag());
                            onClickEvent.onConfirm(chargeList.get(i));
                            dismiss();
                            break;
                        }
                    }
                }
            });

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // The window is sized before the content view is set, in this and both other branches.
            setMargin();
            setContentView(rootView);
        } else if (data instanceof MainPageResponse) {
            final MainPageResponse pageResponse = (MainPageResponse) data;
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_info_prefer, null);
            final ImageView close = rootView.findViewById(R.id.dialog_close);
            final ImageView itemIcon = rootView.findViewById(R.id.dialog_item_icon);
            TextView itemTitle = rootView.findViewById(R.id.dialog_item_title);

            final View funLeft = rootView.findViewById(R.id.dialog_fun_left);
            final View funRight = rootView.findViewById(R.id.dialog_fun_right);

            TextView tag1 = rootView.findViewById(R.id.dialog_info_tag1);
            TextView tag2 = rootView.findViewById(R.id.dialog_info_tag2);
            TextView tag3 = rootView.findViewById(R.id.dialog_info_tag3);

            final ImageView funLeftIcon = rootView.findViewById(R.id.dialog_fun_left_icon);
            final ImageView funRightIcon = rootView.findViewById(R.id.dialog_fun_right_icon);

            // The two action icons are fixed images, not taken from the response.
            ImageUtil.showImg(mContext, R.drawable.ic_prefer1, funLeftIcon,false);
            ImageUtil.showImg(mContext, "https://cdn.example/pic/xqgift/ring_v1.png", funRightIcon,false);

            ImageView tag_bg = rootView.findViewById(R.id.item_vip_tag);
            ImageView icon_bg = rootView.findViewById(R.id.item_icon_tag);
            // Badges appear only for a non-empty vipType. Only vip30 and vip7 load images; any
            // other value leaves both views visible without a new image.
            if (FormatUtil.isNotEmpty(pageResponse.getVipType())){
                tag_bg.setVisibility(View.VISIBLE);
                icon_bg.setVisibility(View.VISIBLE);
                switch (pageResponse.getVipType()){
                    case "vip30":
                        ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_30,tag_bg,false);
                        ImageUtil.showImg(mContext,R.drawable.header_vip_30,icon_bg,false);
                        break;
                    case "vip7":
                        ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_7,tag_bg,false);
                        ImageUtil.showImg(mContext,R.drawable.header_vip_7,icon_bg,false);
                        break;
                    default:
                }
            }

            // Only the first avatar is shown. A value not starting with http is treated as a file
            // name and gets the fixed avatar base URL plus the mid_ prefix.
            if (pageResponse.getAvatar() != null && pageResponse.getAvatar().size() > 0) {
                String header = pageResponse.getAvatar().get(0);
                if (header.startsWith("http")) {
                    ImageUtil.showImg(mContext, header, itemIcon,true);
                } else {
                    ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/mid_" + header, itemIcon,true);
                }
            }
            itemTitle.setText(pageResponse.getNickName());
            // Empty fields hide their tag with GONE so it takes no space in the row.
            if (FormatUtil.isNotEmpty(pageResponse.getAge())) {
                tag1.setVisibility(View.VISIBLE);
                tag1.setText(pageResponse.getAge() + "岁");
            } else {
                tag1.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(pageResponse.getHeight())) {
                tag2.setVisibility(View.VISIBLE);
                tag2.setText(pageResponse.getHeight());
            } else {
                tag2.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(pageResponse.getLocation())) {
                tag3.setVisibility(View.VISIBLE);
                tag3.setText(pageResponse.getLocation());
            } else {
                tag3.setVisibility(View.GONE);
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Each action on this card sends its own fixed code with the profile's uid: 17002 for
            // the avatar, 17007 for the left action and 17008 for the right.
            itemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEvent.onConfirm(new CustomEvent(17002, pageResponse.getUid()));
                    dismiss();
                }
            });
            funLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEvent.onConfirm(new CustomEvent(17007, pageResponse.getUid()));
                    dismiss();
                }
            });
            funRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEvent.onConfirm(new CustomEvent(17008, pageResponse.getUid()));
                    dismiss();
                }
            });
            setMargin();
            setContentView(rootView);
        } else if (data instanceof ActionApplyFriend) {
            if (giftList==null){
                parseGift();
            }

            final ActionApplyFriend request = (ActionApplyFriend) data;

            View rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_friend, null);
            final ImageView close = rootView.findViewById(R.id.dialog_close);
            final View confirm = rootView.findViewById(R.id.dialog_confirm);
            final ImageView itemIconSub = rootView.findViewById(R.id.dialog_item_icon_sub);
            TextView itemTitle = rootView.findViewById(R.id.dialog_item_title);
            TextView itemCount = rootView.findViewById(R.id.dialog_item_count);

            // Joins nickname, age with its suffix, and location, leaving out empty parts. A
            // nickname A, age 25 and no location give "A 25岁 ".
            StringBuilder builder = new StringBuilder();
            builder.append(request.getNickName()).append(" ");
            if (FormatUtil.isNotEmpty(request.getAge())) {
                builder.append(request.getAge()).append("岁 ");
            }
            if (FormatUtil.isNotEmpty(request.getLocation())) {
                builder.append(request.getLocation());
            }
            itemTitle.setText(builder.toString());

            // The first gift whose id equals the request's gift id supplies the count text and
            // icon. With no match both views keep their layout defaults; a gift id of 100 never
            // matches, since parseGift drops it.
            for (Gift gift : giftList){
                if (gift.getId()==request.getGiftId()){
                    itemCount.setText(String.format("%s",gift.getDiamond()));
                    ImageUtil.showImg(mContext,"https://cdn.example/pic/xqgift/"+gift.getImg(),itemIconSub,false);
                    break;
                }
            }

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            ImageView itemIcon = rootView.findViewById(R.id.dialog_item_icon);
            // Unlike the profile card, a relative avatar here gets the base URL without the mid_
            // prefix.
            if (request.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, request.getAvatar(), itemIcon,true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + request.getAvatar(), itemIcon,true);
            }
            // The avatar reuses code 17002 but sends the applyId, not a uid.
            itemIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickEvent.onConfirm(new CustomEvent(17002, request.getApplyId()));
                    dismiss();
                }
            });

            // Accepting sends code 17003 with the same applyId.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickEvent.onConfirm(new CustomEvent(17003, request.getApplyId()));
                    dismiss();
                }
            });

            setMargin();
            setContentView(rootView);

        } else {
            // Any other data type closes the dialog straight after it was shown.
            dismiss();
        }
    }

    /**
     * Gives the window the full pixel width of the default display, lets its height wrap its
     * content and pins it to the bottom edge. If the window manager, display, window or attributes
     * are null, the window keeps its themed size.
     */
    private void setMargin() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null && windowManager.getDefaultDisplay() != null) {
            if (getWindow() != null && getWindow().getAttributes() != null) {
                windowManager.getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = dm.widthPixels;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(params);
                getWindow().setGravity(Gravity.BOTTOM);
            }
        }
    }


    /**
     * One callback serves every layout, so the receiver must check the runtime type: a Charge from
     * the pay layout, a CustomEvent from the others.
     */
    public interface OnClickEvent {
        void onConfirm(Object data);
    }
}

/*
 * Hosts three different bottom sheets in one dialog class, chosen by the runtime type of the
 * object passed to setDataAndEvent. A String opens a recharge picker, a MainPageResponse opens a
 * user profile card, and an ActionApplyFriend opens a friend request card with its gift; any other
 * object is dismissed right after showing. The picker and the friend card use chargeList and
 * giftList, which are loaded lazily from raw JSON resources and then kept on the instance. Every
 * branch shows the dialog first, builds its view, sizes the window with setMargin and then sets
 * the view as content. Results go back through the single callback as a Charge or a CustomEvent.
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
import android.view.ViewGroup;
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

public class UserInterestingDialog extends AlertDialog {

    private static final String TAG = "UserPreferDialog";
    private Context mContext;

    /**
     * Filled by parseGift on the first friend request shown by this instance, without the gift
     * whose id is 100.
     */
    private ArrayList<Gift> giftList;
    /**
     * Filled by parseCharge on the first recharge picker; the selection flags on its items persist
     * between showings of the same instance.
     */
    private ArrayList<Charge> chargeList;

    /**
     * Kept as a field so that the item click handler, which is created before the adapter is
     * assigned, can call notifyDataSetChanged on it at click time.
     */
    private YDY_ChargeInDialogAdapter adapter;

    public UserInterestingDialog(@NonNull Context context) {
        this(context,0);
    }

    public UserInterestingDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.UserPreferDialogStyle);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
    }

    private void parseGift(){
        // Any exception is swallowed. giftList then stays null if parsing failed before the list
        // was created, or holds only the gifts mapped before the failure.
        try{
            // The application-wide list is used when present; otherwise the bundled gift resource
            // is parsed. The result is kept only in this dialog and is not written back to
            // XQApplication.
            if (XQApplication.giftList == null){
                try (InputStream inputStream = mContext.getResources().openRawResource(R.raw.gift)){
                // The resource is read into a buffer sized by available() and decoded with the
                // platform charset. It is then parsed as a JSON array whose elements Gson maps one
                // by one to Gift.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String result = new String(buffer);
                JSONArray jsonArray = new JSONArray(result);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                for (int i=0;i<jsonArray.length();i++){
                    Gift gift = gson.fromJson(jsonArray.get(i).toString(),Gift.class);
                    // The gift with id 100 is left out here and in the copy branch below, so the
                    // lookup by id in the friend card never finds it.
                    if (gift.getId() != 100){
                        giftList.add(gift);
                    }
                }
                }
            }else{
                giftList = new ArrayList<>();
                for (Gift g : XQApplication.giftList){
                    if (g.getId() != 100){
                        giftList.add(g);
                    }
                }
            }
        }catch (Exception e){

        }
    }

    private void parseCharge(){
        // Parsed the same way as the gift resource; an exception is swallowed and leaves
        // chargeList null or only partly filled.
        try (InputStream inputStream = mContext.getResources().openRawResource(R.raw.charge)){
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String result = new String(buffer);
            JSONArray jsonArray = new JSONArray(result);
            Gson gson = new Gson();
            chargeList = new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++){
                Charge cur = gson.fromJson(jsonArray.get(i).toString(),Charge.class);
                // The first charge starts selected, so the confirm button has a target even if the
                // user never taps the grid.
                if (i == 0){
                    cur.setSelected(true);
                }
                chargeList.add(cur);
            }
        }catch (Exception e){

        }
    }


    public void setDataAndEvent(Object object, final OnClickEvent event){
        // Only outside taps are disabled; the back key can still cancel the dialog without any
        // callback.
        setCanceledOnTouchOutside(false);
        show();


        // A String payload opens the recharge picker; the text of the string is not read.
        if (object instanceof String){

            // Parsed once per instance, so a second opening keeps the selection left by the
            // previous one.
            if (chargeList == null){
                parseCharge();
            }


            View chargeContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_pay,null);
            View chargeClose = chargeContentView.findViewById(R.id.dialog_close);
            TextView chargeTitle = chargeContentView.findViewById(R.id.dialog_title);
            final Button chargeConfirm = chargeContentView.findViewById(R.id.dialog_confirm);
            final View payType1 = chargeContentView.findViewById(R.id.dialog_pay_type1);
            final View payType2 = chargeContentView.findViewById(R.id.dialog_pay_type2);
            final ImageView payTag1 = chargeContentView.findViewById(R.id.dialog_pay_tag1);
            final ImageView payTag2 = chargeContentView.findViewById(R.id.dialog_pay_tag2);

            // The second payment type starts selected, matching tag 1 on the confirm button. The
            // tag carries the payment type until confirm reads it.
            payType1.setBackgroundResource(R.drawable.bg_pay_unselected);
            payType2.setBackgroundResource(R.drawable.bg_pay_selected);
            payTag1.setVisibility(View.INVISIBLE);
            payTag2.setVisibility(View.VISIBLE);
            chargeConfirm.setTag(1);
            //微信
            ImageView logo1 = chargeContentView.findViewById(R.id.iv_pay_wx);
            ImageView logo2 = chargeContentView.findViewById(R.id.iv_pay_zfb);

            ImageUtil.showImg(mContext,R.drawable.icon_room_pay_wx,logo1,false);
            ImageUtil.showImg(mContext,R.drawable.icon_room_pay_ali,logo2,false);

            // Both tags get the same check image; which one shows is controlled only by
            // visibility.
            ImageUtil.showImg(mContext,R.drawable.icon_room_pay_selected,payTag1,false);
            ImageUtil.showImg(mContext,R.drawable.icon_room_pay_selected,payTag2,false);

            payType1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each handler toggles both backgrounds and both tags so that exactly one type
                    // looks selected. It then writes its code, 0 here and 1 for the second type,
                    // to the confirm button's tag.
                    payType1.setBackgroundResource(R.drawable.bg_pay_selected);
                    payType2.setBackgroundResource(R.drawable.bg_pay_unselected);
                    payTag1.setVisibility(View.VISIBLE);
                    payTag2.setVisibility(View.INVISIBLE);
                    chargeConfirm.setTag(0);
                }
            });

            payType2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payType1.setBackgroundResource(R.drawable.bg_pay_unselected);
                    payType2.setBackgroundResource(R.drawable.bg_pay_selected);
                    payTag1.setVisibility(View.INVISIBLE);
                    payTag2.setVisibility(View.VISIBLE);
                    chargeConfirm.setTag(1);
                }
            });

            adapter = new YDY_ChargeInDialogAdapter(mContext, chargeList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {

                    Log.d(TAG, "onItemClick: " + position);
                    // Selection is exclusive: every charge is cleared before the tapped one is
                    // set. The button then shows the price, so a price of 30 gives "立即支付（30元）",
                    // and the grid is redrawn.
                    for (int i=0;i<chargeList.size();i++){
                        Charge charge = chargeList.get(i);
                        charge.setSelected(false);
                    }
                    chargeList.get(position).setSelected(true);
                    chargeConfirm.setText(String.format("立即支付（%s元）",chargeList.get(position).getPrice()));
                    adapter.notifyDataSetChanged();
                }
            });

            // The title shows the balance stored under the "diamond" preference key.
            chargeTitle.setText(String.format("我的爱心：%s",Preference.getInt(mContext,"diamond")));

            RecyclerView chargeRecycler = chargeContentView.findViewById(R.id.dialog_recycler);
            // Charges are laid out three per row.
            chargeRecycler.setLayoutManager(new GridLayoutManager(mContext,3));
            chargeRecycler.setAdapter(adapter);

            chargeConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loop stops at the first selected charge, stamps it with the chosen
                    // payment type and hands it to the callback before dismissing. If no charge is
                    // selected, the tap does nothing and the dialog stays open.
                    for (int i=0;i<chargeList.size();i++){
                        if (chargeList.get(i).isSelected()){

                            Charge current  = chargeList.get(i);
                            // The tag is always an Integer here, because it is set to 1 before the
                            // button is shown and is only ever reset to 0 or 1.
                            current.setChargeType((Integer)chargeConfirm.getTag());
                            event.onConfirm(current);
                            dismiss();
                            break;
                        }
                    }
                }
            });

            chargeClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            //调整边距
            setMargin();
            setContentView(chargeContentView);
        }else if (object instanceof MainPageResponse){


            final MainPageResponse info = (MainPageResponse) object;
            View itemContentView1 = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_info_interest,null);
            ImageView item1Close = itemContentView1.findViewById(R.id.dialog_close);
            ImageView item1Icon = itemContentView1.findViewById(R.id.dialog_item_icon);
            TextView item1Title = itemContentView1.findViewById(R.id.dialog_item_title);
            View item1On = itemContentView1.findViewById(R.id.dialog_fun_left);
            View item1Follow = itemContentView1.findViewById(R.id.dialog_fun_right);
            TextView item1Tag1 = itemContentView1.findViewById(R.id.dialog_info_tag1);
            TextView item1Tag2 = itemContentView1.findViewById(R.id.dialog_info_tag2);
            TextView item1Tag3 = itemContentView1.findViewById(R.id.dialog_info_tag3);
            ImageView item1OnIcon = itemContentView1.findViewById(R.id.dialog_fun_left_icon);
            ImageView item1FollowIcon = itemContentView1.findViewById(R.id.dialog_fun_right_icon);
            ImageView item1TagVIP = itemContentView1.findViewById(R.id.item_vip_tag);
            ImageView item1TagFigure = itemContentView1.findViewById(R.id.item_icon_tag);

            // The badge and frame become visible for any non-empty VIP type, but images are loaded
            // only for "vip7" and "vip30". Other values show the two views with whatever the
            // layout provides.
            if (FormatUtil.isNotEmpty(info.getVipType())){
                item1TagVIP.setVisibility(View.VISIBLE);
                item1TagFigure.setVisibility(View.VISIBLE);
                switch (info.getVipType()){
                    case "vip7":
                        ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_7,item1TagVIP,false);
                        ImageUtil.showImg(mContext,R.drawable.header_vip_7,item1TagFigure,false);
                        break;
                    case "vip30":
                        ImageUtil.showImg(mContext,R.drawable.icon_tag_vip_30,item1TagVIP,false);
                        ImageUtil.showImg(mContext,R.drawable.header_vip_30,item1TagFigure,false);
                        break;
                    default:
                        break;
                }
            }


            // Only the first avatar is shown. A relative name is prefixed with the avatar base
            // path plus "mid_", unlike the friend card, which uses the plain name.
            if (info.getAvatar() != null && info.getAvatar().size() > 0){
                String avatar = info.getAvatar().get(0);
                if (avatar.startsWith("http")){
                    ImageUtil.showImg(mContext,avatar,item1Icon,true);
                }else{
                    ImageUtil.showImg(mContext,"https://a-cdn.17zhuyu.com/user/avatar/v1/mid_" + avatar,item1Icon,true);
                }
            }

            item1Title.setText(info.getNickName());

            // Each of the three tags is hidden with GONE when its value is empty, so the remaining
            // tags close the gap. The age gets the suffix 岁, so "25" becomes "25岁".
            if (FormatUtil.isNotEmpty(info.getAge())){
                item1Tag1.setVisibility(View.VISIBLE);
                item1Tag1.setText(info.getAge() + "岁");
            }else{
                item1Tag1.setVisibility(View.GONE);
            }

            if (FormatUtil.isNotEmpty(info.getHeight())){
                item1Tag2.setVisibility(View.VISIBLE);
                item1Tag2.setText(info.getHeight());
            }else{
                item1Tag2.setVisibility(View.GONE);
            }

            if (FormatUtil.isNotEmpty(info.getLocation())){
                item1Tag3.setVisibility(View.VISIBLE);
                item1Tag3.setText(info.getLocation());
            }else{
                item1Tag3.setVisibility(View.GONE);
            }

            item1Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            item1Icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Avatar, left and right taps send codes 17002, 17007 and 17008 with the
                    // user's uid, and each tap dismisses afterwards.
                    event.onConfirm(new CustomEvent(17002,info.getUid()));
                    dismiss();
                }
            });

            item1On.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    event.onConfirm(new CustomEvent(17007,info.getUid()));
                    dismiss();
                }
            });

            item1Follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    event.onConfirm(new CustomEvent(17008,info.getUid()));
                    dismiss();
                }
            });

            setMargin();
            setContentView(itemContentView1);
        }else if (object instanceof ActionApplyFriend){

            // The gift list is needed to show the price and picture of the gift named in the
            // request.
            if (giftList == null){
                parseGift();
            }

            final ActionApplyFriend action = (ActionApplyFriend) object;
            View itemContentView2 = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_friend,null);
            ImageView item2Close = itemContentView2.findViewById(R.id.dialog_close);
            View item2Confirm = itemContentView2.findViewById(R.id.dialog_confirm);
            ImageView item2Gift = itemContentView2.findViewById(R.id.dialog_item_icon_sub);
            TextView item2Name = itemContentView2.findViewById(R.id.dialog_item_title);
            TextView item2Price = itemContentView2.findViewById(R.id.dialog_item_count);
            StringBuilder sb1 = new StringBuilder();

            // The name line joins the nickname, the age with 岁 and the location, separated by
            // spaces, and skips empty parts. For nickname "nick", age "25" and no location it
            // reads "nick 25岁 ".
            sb1.append(action.getNickName()).append(" ");
            if (FormatUtil.isNotEmpty(action.getAge())){
                sb1.append(action.getAge()).append("岁").append(" ");
            }
            if (FormatUtil.isNotEmpty(action.getLocation())){
                sb1.append(action.getLocation());
            }
            item2Name.setText(sb1.toString());
            // The first gift whose id equals the request's gift id sets the price text from its
            // diamond value and the picture from the gift image path. With no match, both keep the
            // layout's content.
            for (Gift g : giftList){
                if (g.getId() == action.getGiftId()){
                    item2Price.setText(String.format("%s",g.getDiamond()));
                    String imgUrl = "https://a-cdn.17zhuyu.com/pic/xqgift/" + g.getImg();
                    ImageUtil.showImg(mContext,imgUrl,item2Gift,false);
                    break;
                }
            }

            item2Close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            ImageView itemIcon2 = itemContentView2.findViewById(R.id.dialog_item_icon);
            // The same address rule as the profile card, but without the "mid_" prefix.
            if (action.getAvatar().startsWith("http")){
                ImageUtil.showImg(mContext,action.getAvatar(),itemIcon2,true);
            }else{
                ImageUtil.showImg(mContext,"https://a-cdn.17zhuyu.com/user/avatar/v1/" + action.getAvatar(),itemIcon2,true);
            }

            // Both taps report the apply id rather than a user id: the avatar with code 17002, the
            // same code the profile card uses, and confirm with 17003.
            itemIcon2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    event.onConfirm(new CustomEvent(17002,action.getApplyId()));
                    dismiss();
                }
            });

            item2Confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    event.onConfirm(new CustomEvent(17003,action.getApplyId()));
                    dismiss();
                }
            });

            setMargin();
            setContentView(itemContentView2);
        }else{
            dismiss();
        }

    }


    private void setMargin(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null &&  wm.getDefaultDisplay() != null && getWindow() != null && getWindow().getAttributes() != null){
            wm.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // The window spans the display width but only wraps its content in height, and it sits
            // at the bottom of the screen.
            lp.width = dm.widthPixels;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public interface OnClickEvent {
        /**
         * Receives a Charge from the recharge picker or a CustomEvent from either of the two
         * cards.
         */
        void onConfirm(Object object);
    }
}

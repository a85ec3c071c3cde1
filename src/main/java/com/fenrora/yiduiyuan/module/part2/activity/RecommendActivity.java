/*
 * Lists rooms passed in through the intent and routes a tap on a room to XQRoomActivity. A user's
 * own room opens with the third flag true. A role 2 or 3 user who is not hidden enters directly.
 * Others entering a room of type "2" first go through a dialog: users whose gender is not 2 need
 * at least 20 diamond to apply, or they are offered a recharge. An application is sent over the
 * Pomelo client, and SpecialApplyHandler either toasts success or posts error event 15004.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_RecommendAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.XQList;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 相亲动态
 */
public class RecommendActivity extends BaseActivity {

    /**
     * The same list object is given to the adapter, so click positions index straight into it.
     */
    private ArrayList<XQList.RoomList> mList;
    private YDY_RecommendAdapter adapter;

    @Override
    public int layoutResId() {
        return R.layout.activity_recommend;
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    /**
     * The list travels as a Serializable extra; parseIntent casts it back without a type check.
     */
    public static void startActivity(Context context, ArrayList<XQList.RoomList> list) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra("data", list);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent() {
        // Null when the extra is absent; initView then replaces it with an empty list.
        mList = (ArrayList<XQList.RoomList>) getIntent().getSerializableExtra("data");
    }

    @Override
    public void initView() {
        View header = findViewById(R.id.layout_header);
        ImageView back = findViewById(R.id.header_back);
        TextView title = findViewById(R.id.header_title);

        header.setBackgroundResource(R.drawable.bg_btn_new_type2_rect);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title.setText("相亲动态");
        title.setTextColor(Color.WHITE);

        ImageUtil.showImg(this,R.drawable.ic_ac_all8,back,false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        if (mList == null) {
            mList = new ArrayList<>();
        }

        adapter = new YDY_RecommendAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the adapter backed by mList, so it is in range for this
                // list.
                XQList.RoomList mListBean = mList.get(position);
                // A room whose rid equals the stored userId is the user's own; only this branch
                // passes true as the third argument.
                if (Preference.getString(RecommendActivity.this, "userId").equals(mListBean.getRid())) {
                    XQRoomActivity.startActivity(RecommendActivity.this, mListBean.getRid(), mListBean.getRoomType(), true, false);
                } else if ((Preference.getInt(RecommendActivity.this, "userRole") == 2 || Preference.getInt(RecommendActivity.this, "userRole") == 3)
                        && Preference.getInt(RecommendActivity.this, "userHide") != 1) {
                    // Roles 2 and 3 skip the exclusive-room dialog unless userHide is 1.
                    XQRoomActivity.startActivity(RecommendActivity.this, mListBean.getRid(), mListBean.getRoomType(), false, false);
                } else {
                    // The constant is compared first, so a null room type falls to the direct
                    // entry.
                    if ("2".equals(mListBean.getRoomType())) {
                        //专属相亲观众权限处理
                        checkSpecialRoomCondition(mListBean.getRid());
                    } else {
                        XQRoomActivity.startActivity(RecommendActivity.this, mListBean.getRid(), mListBean.getRoomType(), false, false);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }


    //专属相亲观众权限处理
    private void checkSpecialRoomCondition(String rid) {
        // Gender 2 skips the balance check. For everyone else, a stored diamond of 20 or more gets
        // the apply dialog, while 19 gets the recharge dialog.
        if (Preference.getInt(this, "userGender") != 2) {
            if (Preference.getInt(this, "diamond") >= 20) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage("专属相亲只允许申请后上麦（上麦后将消耗20爱心/1分钟）")
                        .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The request is sent before the dialog closes; its result arrives
                                // later through SpecialApplyHandler.
                                applySpecialRoom(rid);
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage("专属相亲上麦后将消耗20爱心/1分钟，您的余额不足，是否前去充值？")
                        .setPositiveButton("去充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Only opens the recharge screen; the room is not entered.
                                UserDiamondActivity.startActivity(RecommendActivity.this);
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.create().show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("专属相亲只允许申请后上麦")
                    .setPositiveButton("立即申请", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            applySpecialRoom(rid);
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Called by SpecialApplyHandler once the server returns code 200.
     */
    private void showToast() {
        ToastUtil.show(this, "申请成功");
    }

    /**
     * 申请专属相亲上麦
     */
    private void applySpecialRoom(String rid) {
        // A JSONException from put or an exception thrown by the request call is caught, and the
        // user sees a failure toast.
        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("rid", rid);
            // The route name selects the server handler; the reply arrives asynchronously in
            // SpecialApplyHandler.
            XQApplication.getClient(this).request("hall.hallHandler.speakerExclusiveApply", requestParams.toString(), new SpecialApplyHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, "申请失败");
        }
    }


    /**
     * 申请上麦结果回调
     */
    private static class SpecialApplyHandler implements OnDataHandler {
        /**
         * A weak reference lets the activity be collected while a request is still pending.
         */
        private WeakReference<RecommendActivity> activityRef;

        private SpecialApplyHandler(RecommendActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Drops the reply if the activity is gone or destroyed, so no toast or event is raised
            // for it.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            // Any code other than 200 counts as failure.
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (response.getCode() == 200) {
                activityRef.get().showToast();
            } else {
                // Failures are not shown here; the parsed message is posted as event 15004 for a
                // subscriber to display.
                EventBus.getDefault().post(new CustomEvent(15004, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

}

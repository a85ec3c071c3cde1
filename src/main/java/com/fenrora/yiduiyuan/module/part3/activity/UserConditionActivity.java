/*
 * Edits five partner conditions shown as text rows. initView loads the picker choices from
 * string-array resources and asks UserPresenter.getMainPage for the current values, which success
 * writes into the rows. Tapping a row opens a PickerDialog, whose confirm writes the picked text
 * back and sets infoChanged. The save button calls updateInfo, which builds a JSON body from the
 * row texts and sends it over the socket client; the static SettingHandler then reports the
 * outcome. infoChanged is the only state shared between the pickers and save, and nothing here
 * resets it.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CommonResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.PickerDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Partner conditions (location, age, height, lowest education, lowest income). They are loaded
 * from the user's main page, picked with PickerDialog and saved through "hall.hallHandler.setting"
 * under the main page's own names cdLocation, cdAge, cdHeight, cdEducation and cdIncome; a saved
 * change posts event 17009 so the profile page reloads.
 */
public class UserConditionActivity extends BaseActivity implements UserView, View.OnClickListener {
    /**
     * Log tag for updateInfo's debug output of the request body.
     */
    private static final String TAG = "UserConditionActivity";

    private UserPresenter userPresenter;
    /**
     * Read from the "uid" extra; if the extra is absent it is null and goes to getMainPage as it
     * is.
     */
    private String uid;
    private TextView cd_location, cd_age, cd_height, cd_education, cd_income;
    /**
     * Fixed-size lists made by Arrays.asList over resource arrays; each one feeds one picker.
     */
    private List<String> locationList, ageList, heightList, educationList, incomeList;
    /**
     * Set by any picker confirm; while false, save refuses to send.
     */
    private boolean infoChanged;

    /**
     * One listener serves all five pickers, and the type passed to setDataAndEvent picks the row
     * to update. infoChanged is set before the switch, so an unknown type, or confirming the value
     * already shown, still counts as a change.
     */
    private PickerDialog.OnClickEvent clickEvent = new PickerDialog.OnClickEvent() {
        @Override
        public void onConfirm(int type, String content) {
            infoChanged = true;
            switch (type) {
                case PickerDialog.TYPE_CD_LOCATION:
                    cd_location.setText(content);
                    break;
                case PickerDialog.TYPE_CD_AGE:
                    cd_age.setText(content);
                    break;
                case PickerDialog.TYPE_CD_HEIGHT:
                    cd_height.setText(content);
                    break;
                case PickerDialog.TYPE_CD_EDUCATION:
                    cd_education.setText(content);
                    break;
                case PickerDialog.TYPE_CD_INCOME:
                    cd_income.setText(content);
                    break;
            }
        }
    };

    /**
     * The uid travels as the "uid" extra and is read back in parseIntent.
     */
    public static void startActivity(Context context, String uid) {
        Intent intent = new Intent(context, UserConditionActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_user_condition;
    }

    @Override
    public void parseIntent() {
        uid = getIntent().getStringExtra("uid");
    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        // Ignores flag and always passes false up.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Loaded before the rows become clickable, so onClick never hands a null list to a picker.
        locationList = Arrays.asList(getResources().getStringArray(R.array.cd_location));
        ageList = Arrays.asList(getResources().getStringArray(R.array.age));
        heightList = Arrays.asList(getResources().getStringArray(R.array.height));
        educationList = Arrays.asList(getResources().getStringArray(R.array.education));
        incomeList = Arrays.asList(getResources().getStringArray(R.array.income));

        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        layout_header.setBackgroundResource(R.drawable.bg_btn_new_type2_rect);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("征友条件");

        cd_location = (TextView) findViewById(R.id.cd_location);
        cd_age = (TextView) findViewById(R.id.cd_age);
        cd_height = (TextView) findViewById(R.id.cd_height);
        cd_education = (TextView) findViewById(R.id.cd_education);
        cd_income = (TextView) findViewById(R.id.cd_income);
        cd_location.setOnClickListener(this);
        cd_age.setOnClickListener(this);
        cd_height.setOnClickListener(this);
        cd_education.setOnClickListener(this);
        cd_income.setOnClickListener(this);
        // Save gets its own listener, because onClick treats any id it does not know by hiding the
        // picker.
        findViewById(R.id.user_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateInfo();
            }
        });

        // Loading values does not touch infoChanged, so saving right after the load, without any
        // pick, is refused.
        userPresenter.getMainPage(uid, GET_MAIN_PAGE_DETAIL);
    }

    @Override
    public void onClick(View v) {
        // A new dialog is made for each tap; no reference to it is kept after onClick returns.
        PickerDialog pickerDialog = new PickerDialog(this);
        switch (v.getId()) {
            case R.id.cd_location:
                pickerDialog.setDataAndEvent(PickerDialog.TYPE_CD_LOCATION, locationList, clickEvent);
                break;
            case R.id.cd_age:
                pickerDialog.setDataAndEvent(PickerDialog.TYPE_CD_AGE, ageList, clickEvent);
                break;
            case R.id.cd_height:
                pickerDialog.setDataAndEvent(PickerDialog.TYPE_CD_HEIGHT, heightList, clickEvent);
                break;
            case R.id.cd_education:
                pickerDialog.setDataAndEvent(PickerDialog.TYPE_CD_EDUCATION, educationList, clickEvent);
                break;
            case R.id.cd_income:
                pickerDialog.setDataAndEvent(PickerDialog.TYPE_CD_INCOME, incomeList, clickEvent);
                break;
            default:
                // Reached only for ids that have no case; the new dialog is hidden instead of
                // being given data.
                pickerDialog.hide();
                break;
        }
    }

    @Override
    public void success(int flag, Object data) {
        // Only the reply to this screen's GET_MAIN_PAGE_DETAIL request fills the rows; a null text
        // from the response leaves its row empty.
        if (flag == GET_MAIN_PAGE_DETAIL && data instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) data;
            cd_location.setText(response.getCdLocation());
            cd_age.setText(response.getCdAge());
            cd_height.setText(response.getCdHeight());
            cd_education.setText(response.getCdEducation());
            cd_income.setText(response.getCdIncome());
        }
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    /**
     * Sends the five conditions; empty ones are left out (org.json drops a null value).
     */
    private void updateInfo() {
        // An untouched form is never sent, and the user gets a notice instead.
        if (!infoChanged) {
            ToastUtil.show(this, "未修改任何信息");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cdLocation", textOf(cd_location));
            jsonObject.put("cdAge", textOf(cd_age));
            jsonObject.put("cdHeight", textOf(cd_height));
            jsonObject.put("cdEducation", textOf(cd_education));
            jsonObject.put("cdIncome", textOf(cd_income));
            // Logs the full request body at debug level before sending.
            Log.d(TAG, "updateInfo: " + jsonObject.toString());
            // The request is asynchronous; the handler holds this activity only weakly, so its
            // result may arrive after the screen is gone.
            XQApplication.getClient(this).request("hall.hallHandler.setting", jsonObject.toString(), new SettingHandler(this));
        } catch (Exception e) {
            ToastUtil.show(this, "信息修改失败，请稍后重试");
        }
    }

    private static String textOf(TextView view) {
        // Example: an empty row gives null, and any text that FormatUtil counts as non-empty is
        // returned exactly as shown.
        String text = view.getText().toString();
        return FormatUtil.isNotEmpty(text) ? text : null;
    }

    /**
     * Holds the screen weakly; code 200 posts 17009 and closes the screen, any other code only
     * tells the user. Both run on the main thread.
     */
    private static class SettingHandler implements OnDataHandler {

        /**
         * With no strong reference, the activity can be collected while the request is still
         * pending.
         */
        private WeakReference<UserConditionActivity> activityRef;

        private SettingHandler(UserConditionActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message msg) {
            // The message body is parsed into CommonResponse only to read its code.
            CommonResponse response = new Gson().fromJson(msg.getBodyJson().toString(), CommonResponse.class);
            final boolean ok = response.getCode() == 200;
            if (ok) {
                // Posted before the activity check, so the profile reload happens even if this
                // screen was already closed.
                EventBus.getDefault().post(new CustomEvent(17009));
            }
            final UserConditionActivity activity = activityRef.get();
            // A finished or collected screen gets neither the toast nor the finish call.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // ok is final so that the posted Runnable can read it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        ToastUtil.show(activity, "信息修改成功");
                        activity.finish();
                    } else {
                        ToastUtil.show(activity, "信息修改失败，请稍后重试");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the attachView call in initView; a socket request still in flight is not
        // cancelled here, which is why SettingHandler checks for a finished screen.
        userPresenter.detachView();
        super.onDestroy();
    }
}

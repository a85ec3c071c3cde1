/*
 * Builds a report from state the activity shares across its steps. The reason list comes from the
 * jb_reasons string array and keeps at most one row selected. Each screenshot picked from the
 * album is uploaded right away, and only the name the server returns enters picList. submit then
 * assembles the JSON from those lists and the two text fields. Uploads and the report go through
 * one UserPresenter, and success tells them apart by flag; failed serves both, so it clears the
 * submit guard and the progress dialog alike.
 */
package com.fenrora.yiduiyuan.module.common;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wildma.pictureselector.PictureSelectUtils;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.JBAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_PublishAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.JBBean;
import com.fenrora.yiduiyuan.response.shortResponse.UploadResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports a user: the reported user's ID, one reason (JBAdapter), a description and up to
 * MAX_PICS screenshots. Each picked screenshot is uploaded at once through postReportPic and kept
 * by the name the server gives it; submit sends {"uid", "reason", "content", "pics"} through
 * getReportResult.
 */
public class JBActivity extends BaseActivity implements UserView {

    /**
     * Serves both as the grid's column count and as the most screenshots kept; once four names are
     * held, the add tile disappears.
     */
    private static final int MAX_PICS = 4;

    private UserPresenter userPresenter;
    private EditText et_uid, et_content;
    private ArrayList<JBBean> reasonList;
    private JBAdapter reasonAdapter;
    /**
     * Uploaded screenshot names; a trailing "" is the add tile, present while there is room.
     */
    private ArrayList<String> picList;
    private YDY_PublishAdapter picAdapter;
    /**
     * Set once a report is sent and cleared by either callback, so repeated taps on submit send
     * only one request.
     */
    private boolean submitting;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, JBActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_jb;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        // Ignores the flag and always passes false.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        // Attached here and detached in onDestroy; its results come back through success and
        // failed.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        layout_header.setBackgroundResource(R.drawable.bg_header_new);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("举报");

        et_uid = (EditText) findViewById(R.id.et_uid);
        et_content = (EditText) findViewById(R.id.et_content);

        reasonList = new ArrayList<>();
        // One JBBean per entry of the jb_reasons array, none selected at first, so submit refuses
        // to send until the user taps one.
        for (String name : getResources().getStringArray(R.array.jb_reasons)) {
            JBBean bean = new JBBean();
            bean.setName(name);
            reasonList.add(bean);
        }
        RecyclerView rv_reason = (RecyclerView) findViewById(R.id.rv_reason);
        rv_reason.setLayoutManager(new WrapContentLinearLayoutManager(this));
        reasonAdapter = new JBAdapter(this, reasonList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // One reason at a time.
                for (int i = 0; i < reasonList.size(); i++) {
                    reasonList.get(i).setSelected(i == position);
                }
                // Passes the same list back so the rows redraw with the new selection.
                reasonAdapter.setData(reasonList);
            }
        });
        rv_reason.setAdapter(reasonAdapter);

        picList = new ArrayList<>();
        // The grid starts with only the add tile.
        picList.add("");
        RecyclerView rv_pic = (RecyclerView) findViewById(R.id.rv_pic);
        rv_pic.setLayoutManager(new GridLayoutManager(this, MAX_PICS));
        picAdapter = new YDY_PublishAdapter(this, picList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Only the add tile reacts: it opens the album.
                if (position < picList.size() && FormatUtil.isEmpty(picList.get(position))) {
                    PictureSelectUtils.getByAlbum(JBActivity.this);
                }
            }
        }, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Removes the tapped entry, which may be a name or the tile itself, and
                // refreshPics then puts the tile back. Example: with names a and b plus the tile,
                // deleting a leaves b and the tile.
                if (position < picList.size()) {
                    picList.remove(position);
                    refreshPics();
                }
            }
        });
        rv_pic.setAdapter(picAdapter);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Puts the add tile back at the end while there is room, then redraws the grid.
     */
    private void refreshPics() {
        // remove(Object) drops only the first "" found, and there is at most one, so no tile is
        // left in the middle. Example: after a delete, four names with no tile become three names
        // plus the tile.
        picList.remove("");
        if (picList.size() < MAX_PICS) {
            picList.add("");
        }
        picAdapter.setData(picList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper turns the album result into a file path. Only a non-empty path starts an
        // upload, and the dialog stays up until a callback dismisses it.
        String path = PictureSelectUtils.onActivityResult(this, requestCode, resultCode, data);
        if (FormatUtil.isNotEmpty(path)) {
            progressDialog.setMessage("图片上传中...");
            progressDialog.show();
            userPresenter.postReportPic(path);
        }
    }

    private void submit() {
        if (submitting) {
            return;
        }
        // The ID is required and trimmed; the description may be empty.
        String uid = et_uid.getText().toString().trim();
        if (FormatUtil.isEmpty(uid)) {
            ToastUtil.show(this, "请输入被举报用户的ID");
            return;
        }
        // The first selected reason is used; with none selected the report is not sent.
        String reason = null;
        for (JBBean bean : reasonList) {
            if (bean.isSelected()) {
                reason = bean.getName();
                break;
            }
        }
        if (reason == null) {
            ToastUtil.show(this, "请选择举报原因");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            jsonObject.put("reason", reason);
            jsonObject.put("content", et_content.getText().toString().trim());
            JSONArray pics = new JSONArray();
            // The add tile's "" is skipped, so pics holds only uploaded names, from zero to four
            // of them.
            for (String s : picList) {
                if (FormatUtil.isNotEmpty(s)) {
                    pics.put(s);
                }
            }
            jsonObject.put("pics", pics);
            // The guard is set only after the JSON is built, so if building throws, submitting
            // stays false and the user can try again.
            submitting = true;
            userPresenter.getReportResult(jsonObject.toString());
        } catch (Exception e) {
            ToastUtil.show(this, "举报信息提交失败");
        }
    }

    @Override
    public void success(int flag, Object object) {
        switch (flag) {
            case UPLOAD_REPORT_PIC:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A response without a name changes nothing. The tile is taken out first so the
                // new name goes after the other names, and a name that arrives when four are
                // already kept is not added. Example: three names plus the tile become four names
                // and no tile.
                if (object instanceof UploadResponse && FormatUtil.isNotEmpty(((UploadResponse) object).getName())) {
                    picList.remove("");
                    if (picList.size() < MAX_PICS) {
                        picList.add(((UploadResponse) object).getName());
                    }
                    refreshPics();
                }
                break;
            case UPLOAD_REPORT_CONTENT:
                submitting = false;
                ToastUtil.show(this, "举报成功，我们会尽快处理");
                // Leaves the page once the report has been accepted.
                finish();
                break;
        }
    }

    @Override
    public void failed(String msg) {
        // Every failure, whether an upload or the report, ends here: the guard is cleared so
        // submit works again, and the dialog is closed.
        submitting = false;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onDestroy() {
        // Closes an upload dialog that is still showing before the window goes away, then detaches
        // from the presenter attached in initView.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        userPresenter.detachView();
        super.onDestroy();
    }
}

/*
 * Shows a web page inside the app. startActivity puts the target path in the intent, parseIntent
 * reads it back, and initView builds a WebView in code, adds it to layout_web and loads the path
 * with token, environment, device and user role appended as query parameters. The WebViewClient
 * keeps links inside the view, hides the progress layout when a page finishes and, on recruiting
 * pages for users whose stored role is 0, shows an apply button. The WebChromeClient copies the
 * page title into the header. JavaScript is switched on in onResume and off in onStop, and
 * onDestroy tears the view down before posting an event.
 */
package com.fenrora.yiduiyuan.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.module.part3.activity.LevelUpHNActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class WebActivity extends BaseActivity {
    private static final String TAG = "WebActivity";

    private TextView header_title;
    private FrameLayout layout_web;
    private WebView webView;
    private View layout_progress;
    private String path;

    /**
     * The path travels as the "path" extra, which parseIntent reads back before initView builds
     * the URL.
     */
    public static void startActivity(Context context, String path) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    /**
     * Ignores its argument and always passes false, so the base status-bar setup never makes this
     * screen's root view fit system windows.
     */
    @Override
    protected void setFitsSystemWindows(boolean isFitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        View layout_header = findViewById(R.id.layout_header);
        View header_back = findViewById(R.id.header_back);
            layout_header.setBackgroundColor(Color.WHITE);
        header_title = (TextView) findViewById(R.id.header_title);

        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button steps back through page history first and closes the
                // screen only when there is none left.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        layout_web = findViewById(R.id.layout_web);
        // Created with the application context and added to the layout by hand, so onDestroy must
        // remove it from its parent itself.
        webView = new WebView(getApplicationContext());
        layout_progress = findViewById(R.id.layout_progress);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        layout_web.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        // Bypasses the cache, so every load fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The mixed-content setting exists from API 21; there, http resources on an https page are
        // blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                Log.d(TAG, "shouldOverrideUrlLoading: " + url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such a page is not shown.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                layout_progress.setVisibility(View.GONE);
                //招募页面且为普通用户时显示申请按钮
                Button btn_confirm = findViewById(R.id.btn_confirm);
                // The button appears only when path is non-empty, contains "matchmakerRecruit" and
                // the stored userRole is 0; every other page hides it. A stored userGender of 2
                // picks the 红娘 label, and any other value picks 月老.
                if (FormatUtil.isNotEmpty(path) && path.contains("matchmakerRecruit") && Preference.getInt(WebActivity.this,"userRole")==0){
                    btn_confirm.setVisibility(View.VISIBLE);
                    if (Preference.getInt(WebActivity.this,"userGender")==2){
                        btn_confirm.setText("申请成为红娘");
                    }else {
                        btn_confirm.setText("申请成为月老");
                    }
                    btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The role is read again at click time: 0 opens LevelUpHNActivity, 1
                            // and 2 or 3 show different toasts, and any other value does nothing.
                            switch (Preference.getInt(WebActivity.this,"userRole")){
                                case 0:
                                    LevelUpHNActivity.startActivity(WebActivity.this);
                                    break;
                                case 1:
                                    ToastUtil.show(WebActivity.this,"已是红娘/月老，无需申请");
                                    break;
                                case 2:
                                case 3:
                                    ToastUtil.show(WebActivity.this,"已是督导，无需申请");
                                    break;
                            }
                        }
                    });
                }else {
                    btn_confirm.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d(TAG, "onReceivedTitle: " + title);
                if (header_title != null) header_title.setText(title);
            }
        });

        // Logs the URL with "***" in place of the token and without the device and matchmaker
        // parameters.
        Log.d(TAG, "initView: " + String.format("%s%stoken=%s&%s", path, path.contains("?") ? "&" : "?","***","env=prodXq"));
        // A path without "?" becomes
        // path?token=<token>&env=prodXq&device=andriod&matchmaker=<role>. A path that already has
        // a query gets "&" as the separator instead, so its own parameters stay intact.
        webView.loadUrl(String.format("%s%stoken=%s&%s&device=andriod&matchmaker=%s", path, path.contains("?") ? "&" : "?",XQApplication.getInstance().getToken(),"env=prodXq",Preference.getInt(this, "userRole")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webView != null){
            // Paired with onStop, so scripts run only while the screen is in the foreground.
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(webView != null){
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the header back button: history first,
        // then the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Teardown order: load an empty page, clear cache and history, detach the view from
            // layout_web, then destroy it. Setting the field to null makes the other null checks
            // skip it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // Posted after the view is gone and before the base class unregisters the activity.
        EventBus.getDefault().post(new CustomEvent(40008));
        super.onDestroy();
    }

    @Override
    public void parseIntent() {
        // BaseActivity.onCreate calls this before initView, which depends on path to build the
        // URL.
        path = getIntent().getStringExtra("path");
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_web;
    }
}

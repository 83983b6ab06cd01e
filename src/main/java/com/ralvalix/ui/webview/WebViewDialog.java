/*
 * Shows a dialog that loads a URL in a WebView, with a spinning loading image that hides once the
 * page finishes and a close button that can be hidden. The page calls back through the JsBridge
 * registered as "yyrhsdk": it can close the dialog, report a result string into GameConstants and
 * the Callback, save a new password to preferences and the user table, or show a toast. Downloads
 * are handed to whatever app handles ACTION_VIEW for the URL. Dismissing in hide-close mode before
 * any real-name info has been reported clears the cached channel uid and account name.
 */
package com.ralvalix.ui.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.ui.history.SqlLogger;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ToastHelper;

public class WebViewDialog extends Dialog {
    private Context context;
    private String url;
    private String title;

    private WebView webView;
    private WebSettings webSettings;

    private Callback callback;
    /**
     * Also switches on the account reset in dismiss, not just the button's visibility.
     */
    private boolean hideClose = false; //隐藏关闭按钮

    private ImageView loadingView;
    private ImageView closeButton;


    public WebViewDialog(Context context, int theme, String title, String url) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.url = url;
    }

    public WebViewDialog(Context context, int theme, String title, String url, Callback callback) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.url = url;
        this.callback = callback;
    }

    public WebViewDialog(Context context, int theme, String title, String url, Callback callback, boolean hideClose) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.url = url;
        this.callback = callback;
        this.hideClose = hideClose;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs only in hide-close mode while realNameInfo still equals the empty string, that is,
        // before usrRn has stored a value; realNameInfo must not be null here or equals throws.
        if (hideClose && GameConstants.realNameInfo.equals("")) {
            GameConstants.channelUid = "";
            GameConstants.accountName = "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout resource is picked by the orientation flag; both layouts must contain the
        // wb_user_info, close_btn and yyrh_loading views.
        if (GameConstants.isLandscape) {
            setContentView(ResourceUtil.getLayoutId(context, "yyrh_webview_common_dialog"));
        } else {
            setContentView(ResourceUtil.getLayoutId(context, "yyrh_webview_common_dialog_portrait"));
        }

        webView = findViewById(ResourceUtil.getViewId(context, "wb_user_info"));
        closeButton = findViewById(ResourceUtil.getViewId(context, "close_btn"));
        loadingView = findViewById(ResourceUtil.getViewId(context, "yyrh_loading"));
        Animation mRotateAnim = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "yyrh_rotate_anim"));
        loadingView.startAnimation(mRotateAnim);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The callback, when present, is told before the view is destroyed and the dialog
                // dismissed.
                if(callback!=null){
                    callback.onClose();
                }
                webView.destroy();
                WebViewDialog.this.dismiss();
            }
        });
        if(hideClose){
            closeButton.setVisibility(View.GONE);
        }


        //set webview setting property
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE the page is fetched from the network every time, not served from the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        // Each JsBridge method marked @JavascriptInterface becomes callable from page script as
        // yyrhsdk.name; this depends on JavaScript being enabled above.
        webView.addJavascriptInterface(new JsBridge(), "yyrhsdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // The spinner is stopped and hidden on every page finish, so it does not come back
                // for later navigations.
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
                webView.canGoBack();
            }
        });
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.loadUrl(url);

    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, for example
        // a'b becomes a''b; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * onClose fires from the close button and from the page's zfColse; onResult receives the
     * string the page passes to usrRn.
     */
    public interface Callback {
        void onClose();
        void onResult(String extra);
    }
    /**
     * WebView calls these methods on its own background thread, not on the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void zfColse() {
            if(callback != null){
                callback.onClose();
            }
            WebViewDialog.this.dismiss();
        }

        @JavascriptInterface
        public void usrRn(String extra) {
            // Setting realNameInfo here is what stops dismiss from clearing the account fields.
            GameConstants.isRealName = true;
            GameConstants.realNameInfo = extra;
            // Needs a Callback, which only the constructors that take one supply.
            callback.onResult(extra);
        }

        @JavascriptInterface
        public void modifyPwd(String pwd) {
            SharedPreferences mSharedPreferences = context.getSharedPreferences("yyrh",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Saves the current accountName with the new password under the same keys that
            // HistoryAdapter clears on removal.
            editor.putString("username", GameConstants.accountName);
            editor.putString("password", pwd);
            editor.commit();
            String now = System.currentTimeMillis() + "";
            String name = escapeSql(GameConstants.accountName);
            // Deleting and then inserting leaves one user row for the account, holding the new
            // password and the current time in milliseconds as text.
            String sql = "delete from user where name = '" + name + "'";
            String sql2 = "insert into user(name,pwd,time) values('" + name + "','" + escapeSql(pwd) + "','" + now +"')";
            SqlLogger.execute(context, sql);
            SqlLogger.execute(context, sql2);
        }

        @JavascriptInterface
        public void showJsMsg(String msg) {
            new ToastHelper(context, "blue", msg).show();
        }
    }

    /**
     * 处理WebVew下载事件的Listener
     *
     */
    class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Any download the page starts is opened by an outside app through ACTION_VIEW instead
            // of being downloaded here.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

}

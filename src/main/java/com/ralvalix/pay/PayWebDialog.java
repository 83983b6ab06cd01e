/*
 * Shows a payment page in a WebView inside a dialog and routes the page's navigation and script
 * calls back to the app. The page can hand over an order code through the script bridge. When the
 * dialog is later dismissed, whether by the close button, a close URL or a script call, that code
 * and the constructor's params go to the SDK manager for a delayed order query. Web links load
 * inside the view, while other schemes and downloads are handed to external apps through view
 * intents.
 */
package com.ralvalix.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.sdk.SdkManager;
import com.ralvalix.util.ResourceUtil;
import com.ralvalix.util.ToastHelper;
import com.ralvalix.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWebDialog extends Dialog implements View.OnClickListener{
    private String url;
    private Context context;
    private WebView webView;
    private WebSettings webSettings;
    private ImageView closeButton;
    private HashMap<String,Object> params;
    /**
     * Set only by the page through zfOrder, and it stays null when the page never reports an
     * order, in which case dismiss queries nothing.
     */
    private String orderCode;
    /**
     * The constructor only stores its arguments; the view tree and WebView are built in onCreate
     * when the dialog is first shown.
     */
    public PayWebDialog(Context context, int resId, String url,HashMap<String, Object> params) {

        super(context, resId);
        this.context = context;
        this.params = params;
        this.url = url;
    }
    
    @Override
    public void dismiss() {
        // The query runs on every dismissal path, since the close button, the pay_close and
        // pay_success URLs and zfColse all end here.
        super.dismiss();
        if (!Utils.isNullOrEmpty(orderCode)) {
            SdkManager.getInstance(context).queryOrderDelayed(orderCode, params);
    }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout names are resolved at run time, so both yyrh_pay_webview layouts must exist in
        // the host package.
        if (GameConstants.isLandscape) {
            setContentView(ResourceUtil.getLayoutId(context, "yyrh_pay_webview_landscape"));
        } else {
            setContentView(ResourceUtil.getLayoutId(context, "yyrh_pay_webview_portrait"));
        }
        closeButton = findViewById(ResourceUtil.getViewId(context, "iv_reback_close"));
        closeButton.setOnClickListener(this);
        //获得WebView对象
        webView = findViewById(ResourceUtil.getViewId(context, "wb_with_xd"));
        webSettings = webView.getSettings();
      //允许使用文件
        webSettings.setAllowFileAccess(true);
        //打开JavaScript支持
        webSettings.setJavaScriptEnabled(true);
        //支持自动打开
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //去掉缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 不显示缩放工具
        webSettings.setBuiltInZoomControls(false);

        //开启本地DOM存储
        webSettings.setDomStorageEnabled(true);

        JsBridge jsBridge = new JsBridge();
        // Page scripts reach the JsBridge methods as yyrhsdk.methodName(...), for example
        // yyrhsdk.zfOrder(code).
        webView.addJavascriptInterface(jsBridge, "yyrhsdk");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The first five characters decide the route: "http:" or "https" keep loading in
                // the WebView, and every other URL is consumed here by returning true.
                String tag = url.substring(0, 5);
                if (tag.equals("http:") || (tag.equals("https"))) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                if (url.equals("yyrhsdk://pay_close") || url.equals("yyrhsdk://pay_success")) {
                    dismiss();
                } else if (url.startsWith("yyrhsdk")) {
                    // For a yyrhsdk URL other than close or success, the segment after the first
                    // '=' is Base64-decoded into JSON whose code_url is opened externally.
                    String encString = url.split("=")[1];
                    String code = Utils.base64Decode(encString);
                    String codeUrl;
                    try {
                        codeUrl = new JSONObject(code).getString("code_url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing or malformed code_url leaves null, and openExternal then
                        // swallows the resulting exception.
                        codeUrl = null;
                    }
                    openExternal(codeUrl);
                } else {
                    openExternal(url);
                }
                return true;
            }

            //尝试打开外部应用
            private void openExternal(String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // BROWSABLE plus a null component make the system choose an app from the URI
                    // alone, and any exception, such as no app for the scheme, is ignored.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    context.startActivity(intent);
                } catch (Exception e) {

                }
            }

        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Downloads are not fetched by the WebView; the URL goes to an external viewer,
                // and a failure to start it is not caught here.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                context.startActivity(intent);
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getViewId(context, "iv_reback_close")) {
            dismiss();
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void showJsMsg(String msg) {
            // Any state other than "green" shows the error icon, so page messages appear with it.
            ToastHelper toastHelper = new ToastHelper(context, "blue", msg);
            toastHelper.show();
        }

        @JavascriptInterface
        public void zfColse() {
            dismiss();
        }

        @JavascriptInterface
        public void zfOrder(String str) {
            // Kept until dismiss, which passes it with params to queryOrderDelayed.
            orderCode = str;
        }

        @JavascriptInterface
        public void zfOpenUrl(String str) {
            str.substring(0, 5);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(str));
            } catch (Exception e) {

            }
        }
    }

}

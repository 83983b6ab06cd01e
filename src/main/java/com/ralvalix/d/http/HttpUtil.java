/*
 * Static entry points that build an HttpRequestTask and start it at once, so every call returns
 * before the request runs. String bodies are posted as JSON, and maps are posted as URL-encoded
 * forms.
 */
package com.ralvalix.d.http;

import com.ralvalix.util.Logger;

import java.util.Map;

public class HttpUtil {


    /**
     * With params null, this becomes a POST with no body and no Content-Type.
     */
    public static void post(String url,ResponseCallback callback) {
        postFormLogged(url, null, callback);
    }

    public static void post(String url,String bodyString, ResponseCallback callback) {
        post(url, bodyString,null,callback);
    }
    public static void post(String url,String bodyString,Map<String,String> headers, ResponseCallback callback) {
       HttpRequestTask task = new HttpRequestTask(url,bodyString,headers,callback);
       task.start();
    }
    /**
     * Logs the URL and params map before posting them as a form with no extra headers.
     */
    public static void postFormLogged(String url,Map<String,String> params, ResponseCallback callback) {
        Logger.i(url+"------"+params);
        postForm(url, params, null, callback);
    }
    // 参数以表单形式 POST 提交
    public static void postForm(String url,Map<String,String> params,Map<String,String> headers, ResponseCallback callback) {
        HttpRequestTask task = new HttpRequestTask("POST",url,params,headers,callback);
        task.start();
    }

}

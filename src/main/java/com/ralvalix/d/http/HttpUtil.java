package com.ralvalix.d.http;

import com.ralvalix.util.Logger;

import java.util.Map;

public class HttpUtil {


    public static void get(String url,ResponseCallback callback) {
        getLogged(url, null, callback);
    }

    public static void post(String url,String bodyString, ResponseCallback callback) {
        post(url, bodyString,null,callback);
    }
    public static void post(String url,String bodyString,Map<String,String> headers, ResponseCallback callback) {
       HttpRequestTask task = new HttpRequestTask(url,bodyString,headers,callback);
       task.start();
    }
    public static void getLogged(String url,Map<String,String> params, ResponseCallback callback) {
        Logger.i(url+"------"+params);
        get(url, params, null, callback);
    }
    // 参数以表单形式 POST 提交
    public static void get(String url,Map<String,String> params,Map<String,String> headers, ResponseCallback callback) {
        HttpRequestTask task = new HttpRequestTask("POST",url,params,headers,callback);
        task.start();
    }

}

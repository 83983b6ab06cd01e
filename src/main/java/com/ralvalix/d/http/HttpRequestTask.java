/*
 * Runs one HTTP request on its own thread. The constructors choose GET or POST and prepare, but do
 * not start, a worker. The worker builds the URL or body and content type, then calls
 * HttpConnector. Status 200 goes to callback.deliverSuccess and anything else goes to
 * deliverFailure. A failed POST whose URL does not start with the report host is also sent to
 * ReportLogUtil.reportErrorLog. Nothing runs until start() is called.
 */
package com.ralvalix.d.http;

import android.text.TextUtils;

import com.ralvalix.behavior.ReportLogUtil;
import com.ralvalix.constant.GameConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HttpRequestTask {

    /**
     * Stays null when the request type is neither "GET" nor "POST"; start() then does nothing and
     * the callback is never called.
     */
    private Thread worker;

    /**
     * Raw-body POST: params is null, so buildBody uses bodyString and the content type becomes
     * JSON.
     */
    HttpRequestTask(String url,String body, Map<String,String> headers, final ResponseCallback callback){
        startPostThread(url,null,body,headers,callback);
    }

    /**
     * The switch is exact and case-sensitive, so "post" or "Get" fall to default and no worker is
     * created.
     */
    HttpRequestTask(String requestType,String url, final Map<String,String> params, Map<String,String> headers, final ResponseCallback callback){

        switch (requestType){
            case "GET":
                startGetThread(url,params,headers,callback);
                break;
            case "POST":
                startPostThread(url,params,null,headers,callback);
                break;
            default:

                break;
        }
    }

    /**
     * 流数据
     * @param stream
     * @return
     */
    private static String readStream(InputStream stream) {
        String msg;
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            stream, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null)
                sb.append(line + "\n");
            stream.close();
            //响应数据
            msg = sb.toString();

        } catch (Exception e) {
            msg = null;
        }
        return msg;
    }


    private String buildUrl(String url, final Map<String, String> params){
        if(params!=null){
            String _url = url+"?";
            //拼接参数
            for (String key : params.keySet()) {
                _url+=key+"="+params.get(key)+"&";
            }
            url = _url.substring(0,_url.length()-1);
        }
        return url;
    }

    /**
     * Form params set no Content-Type here; a non-empty raw body is marked as UTF-8 JSON; with
     * neither, the result is null and post sets no header.
     */
    private String contentType(final Map<String, String> params, final String bodyString){
        String contentType = null;
        if(params!=null){

        }else{
            if (!TextUtils.isEmpty(bodyString)) {
                contentType = "application/json;charset=utf-8";//这里特别注意编码
            }
        }
        return contentType;
    }

    //将参数进行拼接编码
    private String encodeForm(Map<String,String> map){
        StringBuilder sb = new StringBuilder();
        try {
            boolean bfirst = true;
            for(Map.Entry<String,String> entry: map.entrySet()){
                if(bfirst){
                    bfirst = false;
                }else{
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Params take priority over bodyString. A null result, or an empty string from an empty map,
     * makes HttpConnector.post write no body.
     */
    private String buildBody(Map<String, String> params,String bodyString){
        //判断
        if(params!=null){
            return encodeForm(params);
        }
        if (!TextUtils.isEmpty(bodyString)) {
             return bodyString;
        }
        return null;
    }


    /**
     * Takes its message in the same order as deliverFailure: body stream, then error stream, then
     * exception message, else "". It runs after deliverFailure on the same worker thread.
     */
    private void reportErrorResponse(String url,HttpResult result){
        final String msg;
        if(result.inputStream!=null){
            msg = readStream(result.inputStream);
        }else if(result.errorStream!=null){
            msg = readStream(result.errorStream);
        }else{
            msg = result.exception!=null?result.exception.getMessage():"";
        }
        String method = url.split("/")[url.split("/").length-1];
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("errorMessage",msg);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The same name serves as both action and req_name, with the message wrapped as
        // {"errorMessage": ...}.
        ReportLogUtil.reportErrorLog(method,method,jsonObject.toString());
    }

    private void startPostThread(String url,
                                 Map<String,String> params,
                                 String bodyString,
                                 Map<String,String> headers,
                                 final ResponseCallback callback){
        worker = new Thread(new Runnable() {
            @Override
            public void run() {


                // The body, the content type and the whole blocking exchange all happen on this
                // worker thread.
                HttpResult result = new HttpConnector().post(url,buildBody(params,bodyString),contentType(params,bodyString),headers);
                // Only exactly 200 counts as success; for example, 201 or 204 goes to
                // deliverFailure.
                if(result.statusCode==200){
                    callback.deliverSuccess(result);
                }else{
                    callback.deliverFailure(result);
                    //上报错误日志
                    if(!url.startsWith(GameConstants.reportHost))
                    reportErrorResponse(url,result);


                }
            }
        });
    }
    /**
     * GET failures reach the callback only and are never sent to reportErrorLog.
     */
    private void startGetThread(String url, final Map<String, String> params, Map<String, String> headers, final ResponseCallback callback){
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpConnector().get(buildUrl(url,params),headers);
                if(result.statusCode==200){
                    callback.deliverSuccess(result);
                }else{
                    callback.deliverFailure(result);

                }
            }
        });
    }
    /**
     * A Thread can be started only once, so calling start() twice throws
     * IllegalThreadStateException.
     */
    void start() {
        if (worker != null) {
            worker.start();
        }
    }
}

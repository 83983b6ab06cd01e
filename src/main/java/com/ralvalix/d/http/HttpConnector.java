/*
 * Performs one blocking HTTP exchange with HttpURLConnection and packs the outcome into an
 * HttpResult. post and get both open a connection with 12-second timeouts, apply headers, connect,
 * and then read the status and streams. Any exception instead yields a result holding only that
 * exception, with statusCode left at 0. HttpRequestTask calls this on a worker thread and takes
 * over the returned streams, which stay open until someone reads them.
 */
package com.ralvalix.d.http;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class HttpConnector {

    /**边界
     *
     */
    private static final String boundary = UUID.randomUUID().toString();


    /**
     * getResponseCode runs first and makes the request complete. For 4xx and 5xx statuses
     * HttpURLConnection's getInputStream throws, so those replies reach the catch block in post or
     * get instead of returning here.
     */
    private HttpResult readResponse(HttpURLConnection conn) throws IOException {
        HttpResult result = new HttpResult();
        result.statusCode = conn.getResponseCode();
        result.contentLength = conn.getContentLength();
        result.inputStream = conn.getInputStream();
        result.errorStream = conn.getErrorStream();
        return result;
    }

    /**
     * The returned result has status 0 and null streams, so deliverFailure falls back to the
     * exception message.
     */
    private HttpResult handleError(HttpURLConnection conn, Exception e) {
        if(conn!=null){
            conn.disconnect();
        }
        e.printStackTrace();
        HttpResult result = new HttpResult();
        result.exception = e;
        return result;
    }

    private HttpURLConnection openConnection(String url,String method) throws IOException {
        URL uUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) uUrl.openConnection();
        // 12000 ms, that is 12 seconds each for connecting and for reading.
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(12000);
        connection.setRequestMethod(method);
        return connection;
    }

    /**
     * 将头部保存到connection中
     * @param conn
     * @param headerMap
     */
    private void applyHeaders(HttpURLConnection conn, Map<String, String> headerMap) {
        // A null map adds nothing. Because this runs after Content-Type is set in post, a
        // Content-Type entry in headerMap replaces the one chosen there.
        if(headerMap!=null){
            Set<String> keys = headerMap.keySet();
            for (String key : keys) {
                conn.setRequestProperty(key,headerMap.get(key));
            }
        }
    }

    /**
     * Post请求
     * @param url
     * @param body
     * @return
     */
    HttpResult post(String url, String body,String contentType,Map<String,String> headerMap) {
        HttpURLConnection connection = null;
        try {
            //设置post 和超时
            connection = openConnection(url,"POST");
            //向服务器写数据，同时服务器返回的数据
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            if(!TextUtils.isEmpty(contentType)){
                connection.setRequestProperty("Content-Type", contentType);
            }
            applyHeaders(connection,headerMap);
            // All request properties must be set before connect(); setRequestProperty after it
            // throws IllegalStateException.
            connection.connect();
            // A null or empty body writes nothing. close() flushes the UTF-8 text before the
            // response is read.
            if(!TextUtils.isEmpty(body)){
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                writer.write(body);
                writer.close();
            }

            return readResponse(connection);
        }catch (Exception e){
            return handleError(connection,e);
        }
    }
    /**
     * get获取数据
     * @param url
     */
    HttpResult get(String url,Map<String,String> headerMap) {
        HttpURLConnection connection = null;
        try {
            //设置请求类型
            connection = openConnection(url,"GET");
            // GET sends no body, so only input is enabled.
            connection.setDoInput(true);
            applyHeaders(connection,headerMap);
            connection.connect();
            return readResponse(connection);
        }catch (Exception e){
            return handleError(connection,e);
        }
    }
}

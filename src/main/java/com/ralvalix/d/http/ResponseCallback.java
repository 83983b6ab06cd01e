/*
 * Moves HTTP outcomes from the worker thread to the main thread. deliverSuccess parses the result
 * on the worker through parseResponse and then posts onSuccess with the value. deliverFailure
 * takes a message from the body stream, the error stream or the exception, and posts onFailure
 * with the status code. StringCallback supplies parsing that reads the whole body as text, so
 * subclasses only write the two main-thread handlers.
 */
package com.ralvalix.d.http;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class ResponseCallback<T> {

    /**
     * 异步到主线程
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**是否成功
     * @param rep
     */
    public abstract void onSuccess(T rep);
    public abstract void onFailure( int statuscode,String errmsg);

    /**
     * 处理自定义类型
     * @param result
     */
    public abstract T parseResponse(HttpResult result);


    void deliverSuccess(final HttpResult result) {
        // Parsing happens before posting, so blocking stream reads stay on the worker. If
        // parseResponse throws, the exception ends the worker's run and no callback is posted.
        final T value = parseResponse(result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(value);
            }
        });
    }

    void deliverFailure(final HttpResult result) {
        // Status 0 with an exception message means the request never produced a response.
        final String msg;
        if(result.inputStream!=null){
            msg = readStream(result.inputStream);
        }else if(result.errorStream!=null){
            msg = readStream(result.errorStream);
        }else{
            msg = result.exception!=null?result.exception.getMessage():"";
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(result.statusCode,msg);
            }
        });
    }


    public static abstract class StringCallback extends ResponseCallback<String>{
        @Override
        public String parseResponse(HttpResult result) {
            return parseString(result);
        }

        /**
         * readStream returns null instead of throwing when a read fails, so a broken body reaches
         * onSuccess as null; a null inputStream also ends up as null.
         */
        public String parseString(HttpResult result){
            try {
                return readStream(result.inputStream);
            } catch (Exception e) {
                throw new RuntimeException("failure");
            }
        }
    }


    /**
     * 数据流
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


}

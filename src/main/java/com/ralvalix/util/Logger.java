/*
 * Writes debug-only info logs under one tag, each prefixed with the class and method that called
 * Logger.i.
 */
package com.ralvalix.util;

import android.util.Log;

import com.ralvalix.constant.GameConstants;

public class Logger {

    private static final String TAG = "YYLog";


    public static void i(String msg) {
        // Nothing is logged until GameConstants.isDebug is set.
        if (GameConstants.isDebug) {
            Log.i(TAG, buildLogMessage(msg));
        }

    }

    protected static String buildLogMessage(String inner) {
        final Throwable throwable = new Throwable();
        throwable.fillInStackTrace();

        // Index 0 is buildLogMessage and 1 is Logger.i, so calling buildLogMessage from elsewhere
        // shifts which frame is named.
        StackTraceElement[] trace = throwable.getStackTrace();

        // trace[2] is the method that called Logger.i
        String caller = trace[2].getClassName() + "." + trace[2].getMethodName() + "(): " + inner;
        return caller;
    }


}

/*
 * Stand-in for the MSA OAID SDK (a device identifier service that cannot be had here).
 * By default this device gives no OAID, so callers fall back to their own device id; a test may
 * give one, which the listener then hears at once.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    /** The answer for a device that has no OAID; the listener is not called. */
    public static final int NO_OAID = -1;
    /** The answer when the listener has already heard the OAID. */
    public static final int ANSWERED = 0;
    public static String oaid;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (oaid == null) {
            return NO_OAID;
        }
        listener.OnSupport(true, () -> oaid);
        return ANSWERED;
    }
}

/*
 * Stand-in for the MSA OAID SDK (a device identifier service that cannot be had here).
 * This device gives no OAID, so callers fall back to their own device id.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    /** The answer for a device that has no OAID; the listener is not called. */
    public static final int NO_OAID = -1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return NO_OAID;
    }
}

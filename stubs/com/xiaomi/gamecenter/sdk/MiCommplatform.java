/*
 * Stand-in for the Xiaomi game-center SDK (a sign-in and billing service that cannot be had here).
 * Only the members that ChannelSDK calls, with plain behaviour so the channel path runs.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
    /** Answer of miUniPay when the order is not paid (anything but 0 and the in-progress -18006). */
    public static final int PAY_NOT_PAID = -1;
    public static final int EXIT_CONFIRMED = 10001;

    private static MiCommplatform instance;

    private int payAnswer = PAY_NOT_PAID;
    /** Answer of miLogin: 0 signs in; a test may set a failure such as -12 (cancelled). */
    public int loginAnswer = 0;
    public Activity mainActivity;
    public RoleData lastRoleData;
    public MiBuyInfo lastBuyInfo;
    public MiAccountInfo lastAccount;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    /** Only a test calls this, to make miUniPay answer paid (0). */
    public void setPayAnswer(int code) {
        this.payAnswer = code;
    }

    public void onMainActivityCreate(Activity activity) {
        this.mainActivity = activity;
    }

    public void onMainActivityDestory() {
        this.mainActivity = null;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        lastAccount = new MiAccountInfo(String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L)),
                UUID.randomUUID().toString().replace("-", ""));
        listener.finishLoginProcess(loginAnswer, loginAnswer == 0 ? lastAccount : null);
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        this.lastRoleData = roleData;
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        this.lastBuyInfo = buyInfo;
        listener.finishPayProcess(payAnswer);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CONFIRMED);
    }
}

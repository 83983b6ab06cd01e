/*
 * Stand-in for the Xiaomi game-center SDK (a sign-in and billing service that cannot be had here).
 * Only the members that ChannelSDK calls, with plain behaviour so the channel path runs.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo account);
}

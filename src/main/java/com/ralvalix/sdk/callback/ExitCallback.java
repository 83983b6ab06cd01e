/*
 * Reports an exit event carrying one boolean flag, named show.
 */
package com.ralvalix.sdk.callback;

public interface ExitCallback {
    void onExit(boolean show);
}

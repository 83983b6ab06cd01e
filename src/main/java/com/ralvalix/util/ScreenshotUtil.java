/*
 * Captures a dialog's window as a bitmap and saves it to the device's image gallery through
 * MediaStore.
 */
package com.ralvalix.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

public class ScreenshotUtil {
    /**
     * Returns true unless insertImage throws. The dialog must be showing, because its window's
     * decor view supplies the drawing cache, which is freed afterwards.
     */
    public static boolean saveScreenshot(Context context, Dialog dialog) {
        boolean flag = true;
        View decorview = dialog.getWindow().getDecorView();
        decorview.buildDrawingCache();
        decorview.setDrawingCacheEnabled(false);
        Bitmap bitmap = decorview.getDrawingCache();
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "GameScreen", "Register Account and password");
        } catch (Exception e) {
            flag = false;
        }
        decorview.destroyDrawingCache();
        return flag;
    }
}

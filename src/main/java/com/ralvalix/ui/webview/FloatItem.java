/*
 * Plain holder for one float menu entry. FloatMenuView appends dotNum in brackets to the title
 * unless dotNum is "0".
 */
package com.ralvalix.ui.webview;

import android.graphics.Bitmap;

/**
 * 悬浮菜单中的一项：文字、文字颜色、背景颜色、图标和红点数字
 */
public class FloatItem {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }
}

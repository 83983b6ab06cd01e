/*
 * Shows a FloatMenuView over an activity and controls it afterwards. FloatMenuBuilder collects the
 * settings, and showWithListener builds the view and attaches it to the activity's decor view at
 * the left or right edge, vertically centred. It then returns a FloatMenu wrapping that view. The
 * hide, show and destroy methods act on that one view; hiding and destroying close an open menu
 * first, and destroy detaches the view from its parent.
 */
package com.ralvalix.ui.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 显示在Activity之上的悬浮菜单
 */
public class FloatMenu {
    private final FloatMenuView menuView;

    private FloatMenu(FloatMenuView menuView) {
        this.menuView = menuView;
    }

    public void closeMenu() {
        menuView.closeMenu();
    }

    /**
     * Closing first means an open menu reports dismiss before the view disappears. showFloat later
     * brings back only the logo, because the item row stays hidden.
     */
    public void hideFloat() {
        menuView.closeMenu();
        menuView.setVisibility(View.GONE);
    }

    public void showFloat() {
        menuView.setVisibility(View.VISIBLE);
    }

    /**
     * A second call finds no parent and does nothing more than the close check.
     */
    public void destroyFloat() {
        menuView.closeMenu();
        ViewGroup parent = (ViewGroup) menuView.getParent();
        if (parent != null) {
            parent.removeView(menuView);
        }
    }

    public static class FloatMenuBuilder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawCircleBg;
        private int menuColor;
        private Drawable background;
        /**
         * Starts as an empty list. setItems replaces it with the caller's own list, which the view
         * keeps and reads every time the menu opens, so later edits to that list appear on the
         * next open.
         */
        private ArrayList<FloatItem> items = new ArrayList<>();
        /**
         * 0, also the default when never set, puts the view on the left edge. Any other value puts
         * it on the right.
         */
        private int defaultLocation;
        private boolean showRedPoint;

        public FloatMenuBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public FloatMenuBuilder setLogo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public FloatMenuBuilder setDrawCircleBg(boolean drawCircleBg) {
            this.drawCircleBg = drawCircleBg;
            return this;
        }

        public FloatMenuBuilder setMenuColor(int menuColor) {
            this.menuColor = menuColor;
            return this;
        }

        public FloatMenuBuilder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public FloatMenuBuilder setItems(ArrayList<FloatItem> items) {
            this.items = items;
            return this;
        }

        /**
         * 0: 左侧，其他: 右侧
         */
        public FloatMenuBuilder setDefaultLocation(int defaultLocation) {
            this.defaultLocation = defaultLocation;
            return this;
        }

        public FloatMenuBuilder setShowRedPoint(boolean showRedPoint) {
            this.showRedPoint = showRedPoint;
            return this;
        }

        /**
         * setActivity must be called before this, because the activity's window decor view
         * receives the new view.
         */
        public FloatMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            FloatMenuView view = new FloatMenuView(activity, logo, drawCircleBg, menuColor, background,
                    items, showRedPoint, listener);
            // Wrap-content keeps the view only as large as the logo plus any open items. The
            // gravity picks the edge, so defaultLocation 1 gives the right edge, centred
            // vertically.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    (defaultLocation == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
            return new FloatMenu(view);
        }
    }
}

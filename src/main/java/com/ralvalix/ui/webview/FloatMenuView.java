/*
 * Lays out a logo image followed by a row of menu items, all in one horizontal line. Tapping the
 * logo toggles the row. Opening rebuilds the item views from the current list every time, while
 * closing hides the row and calls the listener's dismiss. Whether the menu is open is read from
 * the row's visibility alone, so there is no separate flag to keep in sync. Item taps pass the
 * item's index and plain title to the listener and leave the menu open.
 */
package com.ralvalix.ui.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 悬浮球：一个logo，点击后展开菜单项，点击菜单项回调其位置和文字
 */
public class FloatMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void dismiss();

        void onItemClick(int position, String menuText);
    }

    /**
     * Kept by reference and reread on every open, so changes made to the list between opens take
     * effect.
     */
    private final List<FloatItem> items;
    private final OnMenuClickListener listener;
    private final LinearLayout itemsView;
    private final int menuColor;
    private final boolean showRedPoint;
    final ImageView logoView;

    FloatMenuView(Context context, Bitmap logo, boolean drawCircleBg, int menuColor, Drawable background,
                  List<FloatItem> items, boolean showRedPoint, OnMenuClickListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
        this.menuColor = menuColor;
        this.showRedPoint = showRedPoint;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        logoView = new ImageView(context);
        logoView.setImageBitmap(logo);
        // The circle uses the menu colour, the same colour openMenu gives each item's background.
        if (drawCircleBg) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(menuColor);
            logoView.setBackground(circle);
        }
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        addView(logoView);

        itemsView = new LinearLayout(context);
        itemsView.setOrientation(HORIZONTAL);
        itemsView.setBackground(background);
        // Hidden at start, so only the logo shows until the first tap.
        itemsView.setVisibility(GONE);
        addView(itemsView);
    }

    public boolean isMenuOpen() {
        return itemsView.getVisibility() == VISIBLE;
    }

    public void openMenu() {
        // Old item views are dropped first, so reopening never stacks duplicates.
        itemsView.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final FloatItem item = items.get(i);
            TextView itemView = new TextView(getContext());
            String text = item.title;
            // Example: title "Gift" with dotNum "3" shows "Gift(3)", while dotNum "0" or
            // showRedPoint false shows just "Gift".
            if (showRedPoint && !"0".equals(item.dotNum)) {
                text += "(" + item.dotNum + ")";
            }
            itemView.setText(text);
            itemView.setTextColor(item.titleColor);
            itemView.setBackgroundColor(menuColor);
            itemView.setGravity(Gravity.CENTER);
            if (item.icon != null) {
                // The icon, when present, is drawn above the text.
                itemView.setCompoundDrawablesWithIntrinsicBounds(null,
                        new BitmapDrawable(getResources(), item.icon), null, null);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the plain title without the count suffix, and does not close the
                    // menu.
                    listener.onItemClick(position, item.title);
                }
            });
            itemsView.addView(itemView);
        }
        itemsView.setVisibility(VISIBLE);
    }

    /**
     * Doing nothing when the menu is already closed keeps dismiss from firing twice, for example
     * when hideFloat follows closeMenu.
     */
    public void closeMenu() {
        if (isMenuOpen()) {
            itemsView.setVisibility(GONE);
            listener.dismiss();
        }
    }
}

/*
 * Builds a short toast from the yyrh_toast_style layout, showing the given text with a success or
 * error icon.
 */
package com.ralvalix.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {
    private Toast toast;
    private TextView textView;
    private ImageView imageView;

    /**
     * Only state "green" selects the success icon, and every other value, including "blue", shows
     * the error icon. All views are resolved by name, so the layout and its text and image IDs
     * must exist in the host package.
     */
    public ToastHelper(Context context, String state, String msg) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
        View container = inflater.inflate(ResourceUtil.getLayoutId(context, "yyrh_toast_style"), null);
       
        textView = container.findViewById(ResourceUtil.getViewId(context, "yyrh_toast_text"));
        textView.setText(msg);
        imageView = container.findViewById(ResourceUtil.getViewId(context, "yyrh_toast_iv"));
        if (state.equals("green")) {
            imageView.setImageResource(ResourceUtil.getMipmapId(context, "yyrh_tips_success"));
        } else {
            imageView.setImageResource(ResourceUtil.getMipmapId(context, "yyrh_tips_error"));
        }

        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(container);
       
    }

    /**
     * Each instance holds the one toast built in its constructor, so show can be called again to
     * redisplay the same message.
     */
    public void show() {
        toast.show();
    }
}

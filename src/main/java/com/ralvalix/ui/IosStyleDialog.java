/*
 * Builds a one-button alert dialog. The nested Builder stores a confirm listener, and create then
 * inflates a layout looked up by name through ResourceUtil, writes the message into its content
 * view and wires the confirm view to that listener with BUTTON_POSITIVE. The new dialog and its
 * two views are held in static fields, so each create call replaces whatever the previous call
 * stored.
 */
package com.ralvalix.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvalix.util.ResourceUtil;

public class IosStyleDialog extends Dialog {

    /**
     * Theme is a style resource id; Builder passes the id that ResourceUtil resolves for
     * "yyrh_base_dialog".
     */
    public IosStyleDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * These static fields are shared by every Builder and every instance, and create overwrites
     * all three each time it runs.
     */
    private static TextView confirmButton;
    private static TextView messageView;
    private static IosStyleDialog dialogInstance;
    public static class Builder {
        private Context context;
        /**
         * Set through setOnConfirmListener before the confirm view is tapped, because the click
         * handler calls it directly.
         */
        private OnClickListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        // 设置确定按钮点击事件
        public Builder setOnConfirmListener(OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        // 创建对话框
        public IosStyleDialog create(String message) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogInstance = new IosStyleDialog(context, ResourceUtil.getStyleId(context, "yyrh_base_dialog"));
            View contentView = inflater.inflate(ResourceUtil.getLayoutId(context, "yyrh_ios_style_dialog"), null);
            // WRAP_CONTENT on both axes lets the window size itself to the inflated layout instead
            // of filling the screen.
            dialogInstance.addContentView(contentView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, // 宽度自适应
                    ViewGroup.LayoutParams.WRAP_CONTENT  // 根据内容调整高度
            ));

            // 获取控件
            confirmButton = dialogInstance.findViewById(ResourceUtil.getViewId(context, "confirm"));
            messageView = dialogInstance.findViewById(ResourceUtil.getViewId(context, "content"));
            messageView.setText(message);
            // 设置按钮点击事件
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener gets the dialog and BUTTON_POSITIVE; nothing here dismisses
                        // the dialog, so closing it is the listener's job.
                        confirmListener.onClick(dialogInstance, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // The dialog is returned unshown; the caller must call show().
            return dialogInstance;
        }
    }
}

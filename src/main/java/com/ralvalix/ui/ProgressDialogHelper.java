/*
 * Keeps a single loading dialog in static fields, tied to the Activity it was built for. Calling
 * show again with the same Activity reuses that dialog and only updates its message. A different
 * Activity dismisses the old dialog if it is showing and builds a new non-cancelable one with a
 * transparent window. The show itself is posted to the Activity's UI thread, while isShowing and
 * dismiss act on whichever dialog is currently stored.
 */
package com.ralvalix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.ralvalix.util.ResourceUtil;

public class ProgressDialogHelper {

    private static Dialog dialog;
    private static Activity activity;

    /**
     * show Progress dialog
     * @param tip text
     */
    public static void show(Activity activity,String tip){
        if( dialog!=null ){
            if( (activity!=ProgressDialogHelper.activity)
                    && dialog.isShowing()){
                dialog.dismiss();
            }
        }


        // After this block the stored activity equals the argument, so the next block also runs
        // and sets the same tip again.
        if (dialog == null || activity != ProgressDialogHelper.activity) {
            ProgressDialogHelper.activity = activity;

            dialog = new Dialog(activity, ResourceUtil.getStyleId(activity,"yyrh_progress_dialog"));
            dialog.setContentView(ResourceUtil.getLayoutId(activity,"yyrh_dialog_progress"));
            // Back presses and outside taps can't close it; only dismiss does.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView msgText=dialog.findViewById(ResourceUtil.getViewId(activity,"id_tv_loadingmsg"));
            msgText.setText(tip);
        }


        if(dialog!=null&&activity == ProgressDialogHelper.activity)
        {
            TextView msgText=dialog.findViewById(ResourceUtil.getViewId(activity,"id_tv_loadingmsg"));
            msgText.setText(tip);
        }

        // Posting to runOnUiThread lets show be called from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    public static boolean isShowing(){
        if(dialog!=null && dialog.isShowing()) return true;
        return false;
    }

    /**
     * dismiss Progress dialog
     */
    public static void dismiss(){
        // The dialog object is kept after dismissing, so a later show with the same Activity
        // reuses it.
        if(dialog!=null){
            if(activity!=null){
                dialog.dismiss();
            }
        }
    }
}

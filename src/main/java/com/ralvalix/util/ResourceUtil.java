/*
 * Looks up resource IDs by name and type in the calling app's own package, letting library code
 * reach layouts, views, strings and other resources without generated R fields. Each method is a
 * single getIdentifier call, which returns 0 when no resource of that name and type exists.
 * Callers such as setContentView or findViewById therefore receive 0 for a misspelled name.
 */
package com.ralvalix.util;

import android.content.Context;

public class ResourceUtil {

    public static int getLayoutId(Context context, String layout) {
        return context.getResources().getIdentifier(layout, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String resId) {
        return context.getResources().getIdentifier(resId, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resId) {
        return context.getResources().getIdentifier(resId, "drawable", context.getPackageName());
    }

    public static int getMipmapId(Context context, String resId) {
        return context.getResources().getIdentifier(resId, "mipmap", context.getPackageName());
    }
    
    public static int getStyleId(Context context, String resId) {
        return context.getResources().getIdentifier(resId, "style", context.getPackageName());
    }

    public static int getViewId(Context context, String resId) {
        // Used for view IDs; for example, "iv_reback_close" resolves to the ID that findViewById
        // expects.
        return context.getResources().getIdentifier(resId, "id", context.getPackageName());
    }
    
    public static int getColorId(Context context, String resId) {
    	return context.getResources().getIdentifier(resId, "color", context.getPackageName());
    }
    
    public static int getAnimId(Context context, String animId) {
    	return context.getResources().getIdentifier(animId, "anim", context.getPackageName());
    }

}

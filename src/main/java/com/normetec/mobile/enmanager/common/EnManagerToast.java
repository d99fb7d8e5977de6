/*
 * Shows toast messages through one shared Toast instance, updating its text and duration on each
 * call instead of creating a new Toast. The resource-id overloads resolve the string first, and
 * all overloads funnel into one private method.
 */
package com.normetec.mobile.enmanager.common;

import android.content.Context;
import android.widget.Toast;

public class EnManagerToast {
    /**
     * Created lazily on the first call, so later calls with other contexts keep using that first
     * instance.
     */
    private static Toast toast = null;

    private static void showToast(final Context context, final String content, final int time){
        if(toast == null){
            // Uses the application context so the static Toast does not hold an Activity; the
            // LENGTH_SHORT here is overwritten by setDuration right after.
            toast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
        }
        toast.setDuration(time);
        toast.setText(content);
        toast.show();
    }

    public static void showMessageLong(final Context context, final int resourceId){
        String content = context.getString(resourceId);
        showToast(context, content, Toast.LENGTH_LONG);
    }

    public static void showMessageLong(final Context context, final String content){
        showToast(context, content, Toast.LENGTH_LONG);
    }

    public static void showMessageShort(final Context context, final int resourceId){
        String content = context.getString(resourceId);
        showToast(context, content, Toast.LENGTH_SHORT);
    }

    public static void showMessageShort(final Context context, final String content){
        showToast(context, content, Toast.LENGTH_SHORT);
    }
}

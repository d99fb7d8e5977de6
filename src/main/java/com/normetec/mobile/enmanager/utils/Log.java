/*
 * Wraps android.util.Log and a short toast behind the static DEBUG flag, so nothing is shown or
 * logged while it is false. Each plain method adds the prefix "<EnManager " to the message. Each
 * line* variant logs the message between two separator lines.
 */
package com.normetec.mobile.enmanager.utils;

import android.content.Context;

import com.normetec.mobile.enmanager.common.EnManagerToast;

public class Log {
    /**
     * DEBUG is public and mutable, and every call reads it, so changing it at runtime takes effect
     * at once.
     */
    public static boolean DEBUG = false;

    /**
     * Shows msg as a short toast instead of writing to logcat.
     */
    public static void T(Context context, String msg) {
        if(DEBUG) {
            EnManagerToast.showMessageShort(context, msg);
        }
    }

    // d
    public static void d(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.d(tag, "<EnManager " + msg);
        }
    }

    public static void lineD(String tag, String msg) {
        // Each of the three lines is a separate d call and is checked against DEBUG separately.
        d(tag, "==========================================");
        d(tag, msg);
        d(tag, "==========================================");
    }

    // e
    public static void e(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.e(tag, "<EnManager " + msg);
        }
    }

    /**
     * This overload passes msg without the "<EnManager " prefix and logs the throwable's stack
     * trace along with it.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if(DEBUG) {
            android.util.Log.e(tag, msg, tr);
        }
    }

    public static void lineE(String tag, String msg) {
        e(tag, "==========================================");
        e(tag, msg);
        e(tag, "==========================================");
    }



    // i
    public static void i(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.i(tag, "<EnManager " + msg);
        }
    }

    public static void lineI(String tag, String msg) {
        i(tag, "==========================================");
        i(tag, msg);
        i(tag, "==========================================");
    }


    // v
    public static void v(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.v(tag, "<EnManager " + msg);
        }
    }

    // w
    public static void w(String tag, String msg) {
        if(DEBUG) {
            android.util.Log.w(tag, "<EnManager " + msg);
        }
    }

    public static void lineW(String tag, String msg) {
        w(tag, "==========================================");
        w(tag, msg);
        w(tag, "==========================================");
    }
}

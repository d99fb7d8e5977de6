/*
 * Keeps login state, auth token and push settings as key-value pairs in one private
 * SharedPreferences file, with a static getter and setter per key. Every accessor opens the same
 * file by name from the given Context, so any Context of the app sees the same values. Getters
 * fall back to an empty string or false when a key was never written. Setters write synchronously
 * with commit, so a value can be read back as soon as the call returns.
 */
package com.normetec.mobile.enmanager.common;

import android.content.Context;
import android.content.SharedPreferences;

public class EnManagerSharedData {
    /**
     * Every accessor opens the file by this name; changing it would leave previously saved values
     * unread.
     */
    private static final String PREFERENCE_ENMANAGER = "enmanager_preference";

    // AuthToken for MobileApi v2
    public static final String PREFS_API_AUTH_TOKEN_V2 = "api_auth_token_v2";

    /**
     * Keys are public constants, so other code can address the same entries in this preference
     * file by name.
     */
    public static final String PREFERENCE_LOGIN_ID = "login_id";
    public static final String PREFERENCE_LOGIN_PASSWORD = "login_password";
    public static final String PREFERENCE_AUTO_LOGIN = "auto_login";
    public static final String PREFERENCE_COOKIE = "cookie";

    public static final String PREFERENCE_PUSH_AGREE = "push_agree";
    public static final String PREFERENCE_PUSH_AGREE_DATE = "push_agree_date";
    public static final String PREFERENCE_PUSH_FIRST_AGREE = "push_first_agree";
    public static final String PREFERENCE_FCM_REGISTER_KEY = "fcm_register_key";

    /**
     * API Auth Token
     */
    public static String getApiAuthTokenV2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        // Returns "" when nothing is saved; MobileAuthApiInterceptor writes "" here at the start
        // of each token refresh.
        return prefs.getString(PREFS_API_AUTH_TOKEN_V2, "");
    }

    public static void setApiAuthTokenV2(Context context,  String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_API_AUTH_TOKEN_V2, value);
        // commit writes on the calling thread and finishes before returning, unlike apply; its
        // boolean result is not checked here or in the other setters.
        editor.commit();
    }

    /**
     * Login ID
     */
    public static String getLoginId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        // An empty string means no login ID has been saved.
        return prefs.getString(PREFERENCE_LOGIN_ID, "");
    }

    public static void setLoginId(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_LOGIN_ID, id);
        editor.commit();
    }

    /**
     *  Login Password
     */
    public static String getLoginPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        return prefs.getString(PREFERENCE_LOGIN_PASSWORD, "");
    }

    public static void setLoginPassword(Context context, String password) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_LOGIN_PASSWORD, password);
        editor.commit();
    }

    /**
     * 자동로그인 여부
     */
    public static boolean getAutoLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        // Defaults to false, so auto login stays off until setAutoLogin(true) has been called.
        return prefs.getBoolean(PREFERENCE_AUTO_LOGIN, false);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_AUTO_LOGIN, autoLogin);
        editor.commit();
    }

    /**
     * Login Cookie
     */
    public static String getCookie(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        // Returns the stored cookie string as given, or "" if none was saved.
        return prefs.getString(PREFERENCE_COOKIE, "");
    }

    public static void setCookie(Context context, String cookie) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_COOKIE, cookie);
        editor.commit();
    }

    /**
     * Push 동의여부
     */
    public static String getPushAgree(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        // Push agreement is kept as a free-form string rather than a boolean; "" means it was
        // never set.
        return prefs.getString(PREFERENCE_PUSH_AGREE, "");
    }

    public static void setPushAgree(Context context, String pushAgree) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_PUSH_AGREE, pushAgree);
        editor.commit();
    }

    public static String getPushAgreeDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        // The date is stored as whatever string the caller passes; no format is enforced here.
        return prefs.getString(PREFERENCE_PUSH_AGREE_DATE, "");
    }

    public static void setPushAgreeDate(Context context, String pushAgreeDate) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_PUSH_AGREE_DATE, pushAgreeDate);
        editor.commit();
    }

    /**
     * Push 최초 동의여부
     */
    public static boolean isPushFirstAgreed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        // Tracked separately from the push agreement value, and false until setPushFirstAgree
        // stores true.
        return prefs.getBoolean(PREFERENCE_PUSH_FIRST_AGREE, false);
    }

    public static void setPushFirstAgree(Context context, boolean pushAgree) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFERENCE_PUSH_FIRST_AGREE, pushAgree);
        editor.commit();
    }

    /**
     * FCM Register Key
     */
    public static String getFcmRegisterKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        // Returns "" until an FCM registration key has been saved.
        return prefs.getString(PREFERENCE_FCM_REGISTER_KEY, "");
    }

    public static void setFcmRegisterKey(Context context, String registerKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_ENMANAGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFERENCE_FCM_REGISTER_KEY, registerKey);
        editor.commit();
    }
}

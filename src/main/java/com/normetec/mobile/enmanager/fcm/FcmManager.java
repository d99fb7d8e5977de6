/*
 * Sends this device's FCM token, its model and OS version, the user id and the push-consent choice
 * to the backend, and reports the outcome as one of the IFcmCallback codes. Both public overloads
 * go through registerWithToken and then sendPushInfo: one runs on the calling thread and returns
 * the code, the other runs on an AsyncTask and passes the code to a callback. The activity
 * supplies the stored preferences and the device's ANDROID_ID.
 */
package com.normetec.mobile.enmanager.fcm;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.normetec.mobile.enmanager.EnManagerApplication;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.utils.EnManagerProperty;
import com.normetec.mobile.enmanager.utils.Log;
import com.normetec.mobile.enmanager.utils.StringUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

import org.json.JSONObject;

public class FcmManager {

  private Activity activity;
  private IFcmCallback callback;

  public FcmManager(Activity activity) {
    this.activity = activity;
  }

  /**
   * Returns PUSH_AGREE_FAIL when the token is empty, the request fails or anything throws. Only a
   * successful response stores the consent flag and returns PUSH_AGREE_SUCCESS (200) or
   * PUSH_DISAGREE_SUCCESS (201). The execute() call blocks the thread until the response arrives.
   */
  private int sendPushInfo(String token, String userId, boolean isAgree) {
    int result = IFcmCallback.PUSH_AGREE_FAIL;
    Log.d("FcmManager", "Fcm Server regid = " + token);
    if (!StringUtil.isNull(token)) {
      try {
        String deviceKey = Settings.Secure.getString(
            activity.getContentResolver(), Settings.Secure.ANDROID_ID
        );

        HashMap<String, Object> map = new HashMap<>();
        map.put("allowAd", isAgree);
        map.put("deviceId", token);
        map.put("deviceName", Build.MODEL);
        map.put("targetOs", "Android");
        map.put("deviceVersion", Build.VERSION.RELEASE);
        // A missing user id is sent as JSONObject.NULL instead of an empty string.
        map.put("userId", StringUtil.isNull(userId) ? JSONObject.NULL : userId);
        map.put("senderId", EnManagerProperty.FCM_SENDER_ID);
        map.put("deviceKey", deviceKey);

        Log.d("FcmManager", "Fcm Server hashmap Json = " + map.toString());

        if (EnManagerApplication.getAppInstance()
            .getNormetecApiInterface()
            .putPushInfo(map)
            .execute()
            .isSuccessful()) {
          if (isAgree) {
            EnManagerSharedData.setPushAgree(activity, "true");
            result = IFcmCallback.PUSH_AGREE_SUCCESS;
          } else {
            EnManagerSharedData.setPushAgree(activity, "false");
            result = IFcmCallback.PUSH_DISAGREE_SUCCESS;
          }
        } else {
          result = IFcmCallback.PUSH_AGREE_FAIL;
        }

        // Persist the regID - no need to register again.
        if (StringUtil.isNull(EnManagerSharedData.getFcmRegisterKey(activity))) {
          EnManagerSharedData.setFcmRegisterKey(activity, token);
        }
      } catch (Exception e) {
        e.printStackTrace();
        result = IFcmCallback.PUSH_AGREE_FAIL;
      }
    }
    return result;
  }

  /**
   * Prefers the stored key and asks FirebaseInstanceId only when none is stored; a null token from
   * Firebase makes sendPushInfo return PUSH_AGREE_FAIL without sending anything.
   */
  private int registerWithToken(String userId, boolean isAgree) {
    int result = IFcmCallback.PUSH_AGREE_FAIL;
    try {
      String token = EnManagerSharedData.getFcmRegisterKey(activity);
      if (StringUtil.isNull(token)) {
        token = FirebaseInstanceId.getInstance().getToken();
      }

      result = sendPushInfo(token, userId, isAgree);

    } catch (Exception e) {
      e.getStackTrace();
    }
    return result;
  }

  /**
   * doInBackground does the blocking registration off the main thread, and onPostExecute hands the
   * code to the callback on the main thread.
   */
  private void registerInBackground(final String userId, final boolean isAgree) {
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... voids) {
        return doRegister(userId, isAgree);
      }

      @Override
      protected void onPostExecute(Integer result) {
        notifyResult(result);
      }
    }.execute();
  }

  private Integer doRegister(String userId, boolean isAgree) {
    Integer result = IFcmCallback.PUSH_AGREE_FAIL;
    try {
      result = registerWithToken(userId, isAgree);
    } catch (Exception ex) {
      ex.getStackTrace();
    }
    return result;
  }

  private void notifyResult(Integer result) {
    if (callback != null) {
      callback.onResult(result);
    }
  }

  /**
   * Blocks until the request finishes, so it belongs on a background thread.
   */
  public int registerEnManagerFcm(String userId, boolean isAgree) {
    return registerWithToken(userId, isAgree);
  }

  /**
   * Each call replaces the callback, so if calls overlap, every result goes to the most recently
   * passed callback.
   */
  public void registerEnManagerFcm(String userId, boolean isAgree, IFcmCallback cb) {
    callback = cb;
    registerInBackground(userId, isAgree);
  }

}

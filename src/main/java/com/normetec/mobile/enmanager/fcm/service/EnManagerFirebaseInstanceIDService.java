/*
 * Re-registers the device with the backend whenever Firebase issues a new FCM token. The request
 * is built the same way as in FcmManager.sendPushInfo, but the consent flag and user id are read
 * from stored preferences instead of being passed in. The request runs on an AsyncTask, and only
 * the two success codes are logged.
 */
package com.normetec.mobile.enmanager.fcm.service;

import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.normetec.mobile.enmanager.EnManagerApplication;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.fcm.IFcmCallback;
import com.normetec.mobile.enmanager.utils.EnManagerProperty;
import com.normetec.mobile.enmanager.utils.Log;
import com.normetec.mobile.enmanager.utils.StringUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

import org.json.JSONObject;

public class EnManagerFirebaseInstanceIDService extends FirebaseInstanceIdService {

  private static final String TAG = EnManagerFirebaseInstanceIDService.class.getSimpleName();

  @Override
  public void onTokenRefresh() {
    // getToken() can return null; sendToken then returns PUSH_AGREE_FAIL and sends nothing.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d(TAG, "Refreshed token: " + refreshedToken);

    sendTokenInBackground(refreshedToken);
  }

  private void sendTokenInBackground(final String token) {
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... voids) {
        return doSendToken(token);
      }

      @Override
      protected void onPostExecute(Integer result) {
        logResult(result);
      }
    }.execute();
  }

  private Integer doSendToken(String token) {
    return sendToken(token);
  }

  /**
   * PUSH_AGREE_FAIL (999) falls to the default case, so failures are not logged here.
   */
  private void logResult(Integer result) {
    switch (result) {
      case IFcmCallback.PUSH_AGREE_SUCCESS:
        Log.d(TAG, "PUSH_AGREE_SUCCESS");
        break;
      case IFcmCallback.PUSH_DISAGREE_SUCCESS:
        Log.d(TAG, "PUSH_DISAGREE_SUCCESS");
        break;
      default:
        break;
    }
  }

  private int sendToken(String token) {
    int result = IFcmCallback.PUSH_AGREE_FAIL;

    if (!StringUtil.isNull(token)) {
      Log.d(TAG, "Fcm Server regid = " + token);

      try {
        // Consent counts as given only when the stored value is exactly "true"; a missing value
        // sends allowAd false, and a successful request then stores "false".
        boolean isAgree =
            "true".equals(EnManagerSharedData.getPushAgree(getApplicationContext()));
        String userId = EnManagerSharedData.getLoginId(getApplicationContext());
        String deviceKey = Settings.Secure.getString(
            getContentResolver(), Settings.Secure.ANDROID_ID
        );

        HashMap<String, Object> map = new HashMap<>();
        map.put("allowAd", isAgree);
        map.put("deviceId", token);
        map.put("deviceName", Build.MODEL);
        map.put("targetOs", "Android");
        map.put("deviceVersion", Build.VERSION.RELEASE);
        map.put("userId", StringUtil.isNull(userId) ? JSONObject.NULL : userId);
        map.put("senderId", EnManagerProperty.FCM_SENDER_ID);
        map.put("deviceKey", deviceKey);

        Log.d(TAG, "Fcm Server hashMap Json = " + map.toString());

        if (EnManagerApplication.getAppInstance()
            .getNormetecApiInterface()
            .putPushInfo(map)
            .execute()
            .isSuccessful()) {
          if (isAgree) {
            EnManagerSharedData.setPushAgree(getApplicationContext(), "true");
            result = IFcmCallback.PUSH_AGREE_SUCCESS;
          } else {
            EnManagerSharedData.setPushAgree(getApplicationContext(), "false");
            result = IFcmCallback.PUSH_DISAGREE_SUCCESS;
          }
        } else {
          result = IFcmCallback.PUSH_AGREE_FAIL;
        }

        // Stores the token only when no key is stored yet, so a refreshed token does not replace
        // an earlier one, and FcmManager.registerWithToken keeps using the stored key.
        if (StringUtil.isNull(EnManagerSharedData.getFcmRegisterKey(getApplicationContext()))) {
          EnManagerSharedData.setFcmRegisterKey(getApplicationContext(), token);
        }
      } catch (Exception e) {
        e.printStackTrace();
        result = IFcmCallback.PUSH_AGREE_FAIL;
      }
    }
    return result;
  }
}

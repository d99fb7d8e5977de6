/*
 * Result codes for push-consent registration, and the callback that receives one of them.
 */
package com.normetec.mobile.enmanager.fcm;

public interface IFcmCallback {

  int PUSH_AGREE_SUCCESS = 200;
  int PUSH_AGREE_FAIL = 999;

  int PUSH_DISAGREE_SUCCESS = 201;
  int PUSH_DISAGREE_FAIL = 998;

  void onResult(int resultCode);

}

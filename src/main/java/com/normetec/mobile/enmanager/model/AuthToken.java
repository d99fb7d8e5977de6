/*
 * Gson model of an access token. expiresDt has the only setter, so it is the one value code fills
 * in after parsing, and since it is serialized with the others a stored token keeps its expiry.
 */
package com.normetec.mobile.enmanager.model;

import com.google.gson.annotations.SerializedName;

public class AuthToken {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private int expiresIn;

    // 만료 일시 (ms)
    @SerializedName("expiresDt")
    private long expiresDt;

    public String getAccessToken() {
        return accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public long getExpiresDt() {
        return expiresDt;
    }

    public void setExpiresDt(long expiresDt) {
        this.expiresDt = expiresDt;
    }
}

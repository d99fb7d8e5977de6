/*
 * Holds one notice record as a Gson-mapped bean. Each field's @SerializedName matches its JSON
 * key, so Gson fills the fields directly, and the getters and setters only read and write them.
 * Keys missing from the JSON leave the defaults: null for strings and 0 for the numbers.
 */
package com.normetec.mobile.enmanager.model;

import com.google.gson.annotations.SerializedName;

public class NoticeData {


    @SerializedName("appName")
    private String appName;

    @SerializedName("contents")
    private String contents;

    /**
     * The start and end values are plain long numbers. Nothing here fixes their unit or checks
     * that startDt is not after endDt.
     */
    @SerializedName("endDt")
    private long endDt;

    @SerializedName("noticeId")
    private String noticeId;

    @SerializedName("noticeNm")
    private String noticeNm;

    /**
     * noticeNo is a number, while noticeId is a string, so the two are separate keys. A missing
     * noticeNo reads back as 0, not as null.
     */
    @SerializedName("noticeNo")
    private int noticeNo;

    /**
     * noticeType is a raw int. This class gives no meaning to its values, so callers must agree on
     * them.
     */
    @SerializedName("noticeType")
    private int noticeType;

    @SerializedName("startDt")
    private long startDt;

    @SerializedName("targetOs")
    private String targetOs;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("version")
    private String version;

    public String getAppName() {
        return appName;
    }

    public String getContents() {
        return contents;
    }

    public long getEndDt() {
        return endDt;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getNoticeNm() {
        return noticeNm;
    }

    public int getNoticeNo() {
        return noticeNo;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public long getStartDt() {
        return startDt;
    }

    public String getTargetOs() {
        return targetOs;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setEndDt(long endDt) {
        this.endDt = endDt;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setNoticeNm(String noticeNm) {
        this.noticeNm = noticeNm;
    }

    public void setNoticeNo(int noticeNo) {
        this.noticeNo = noticeNo;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setStartDt(long startDt) {
        this.startDt = startDt;
    }

    public void setTargetOs(String targetOs) {
        this.targetOs = targetOs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints every field in a fixed order that differs from the declaration order. Each value
        // is wrapped in single quotes, numbers included, and null strings print as the text null.
        // This output is for logging only and does not parse back as JSON.
        return
                "NoticeData{" +
                        "noticeNo = '" + noticeNo + '\'' +
                        ",contents = '" + contents + '\'' +
                        ",appName = '" + appName + '\'' +
                        ",endDt = '" + endDt + '\'' +
                        ",startDt = '" + startDt + '\'' +
                        ",noticeNm = '" + noticeNm + '\'' +
                        ",noticeType = '" + noticeType + '\'' +
                        ",title = '" + title + '\'' +
                        ",targetOs = '" + targetOs + '\'' +
                        ",version = '" + version + '\'' +
                        ",noticeId = '" + noticeId + '\'' +
                        ",url = '" + url + '\'' +
                        "}";
    }
}

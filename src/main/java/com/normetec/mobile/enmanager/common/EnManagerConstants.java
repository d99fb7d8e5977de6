package com.normetec.mobile.enmanager.common;

public class EnManagerConstants {

    //요청 URL
    public static final String KEY_REQUEST_URL = "key_request_url";
    public static final String KEY_IS_LOGIN = "key_is_login";


    // 푸시 설정
    public static final String KEY_PUSH_IS_FOREGROUND = "key_push_is_foreground"; //Foreground 상태에서 푸시 클릭 여부
    public static final String KEY_PUSH_TYPE = "key_push_type";
    public static final String KEY_PUSH_URL = "key_push_url";
    // 푸시 수신 Type
    public static final String PUSH_RECIEVE_TYPE = "serviceType";
    public static final String PUSH_RECIEVE_TITLE = "title";
    public static final String PUSH_RECIEVE_CONTENT = "content";
    public static final String PUSH_RECIEVE_URL = "url";

    //공지 설정
    public static final String KEY_NOTICE_YN = "key_notice_yn";
    public static final String KEY_NOTICE_CONTENT = "key_notice_content";
    public static final String KEY_NOTICE_TITLE = "key_notice_title";
    public static final String KEY_NOTICE_VERSION = "key_notice_version";
    public static final String KEY_NOTICE_VIEW_TYPE = "key_notice_view_type";

    // 공지 Type
    public static final int NOTICE_TYPE_LINK = 2; // 공지사이트 이동
    public static final int NOTICE_TYPE_VERSION_UPDATE = 3; // 버전 업데이트 유도
    public static final int NOTICE_TYPE_VERSION_FORCE_UPDATE = 4; // 버전 강제 업데이트 유도
    public static final int NOTICE_TYPE_SERVER_COMMING_SOON = 5; // 서버점검
    public static final int NOTICE_TYPE_NO_SUPPORT_OS = 7; // OS 지원 불가

    //인텐트 Scheme Uri
    public static final String URI_SCHEME_INTENT = "intent://";
    public static final String URI_SCHEME_MARKET = "market://details?id=";
}

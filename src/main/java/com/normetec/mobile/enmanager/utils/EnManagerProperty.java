/*
 * Holds app-wide constants. SITE_URL and API_URL are read once at class load from the JVM system
 * properties enmanager.site.url and enmanager.api.url, with built-in defaults.
 */
package com.normetec.mobile.enmanager.utils;

/**
 * Manager 로컬 프로퍼티 관리
 */
public class EnManagerProperty {

    public static final String DOMAIN = "m.partner.example";
    public static final String SITE_URL = System.getProperty("enmanager.site.url", "https://" + DOMAIN);
    public static final String API_URL = System.getProperty("enmanager.api.url", "https://api.partner.example");

    public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";

    public static final String AUTH_CLIENT_ID = "YOUR_AUTH_CLIENT_ID";
    public static final String AUTH_CLIENT_SECRET = "YOUR_AUTH_CLIENT_SECRET";

}

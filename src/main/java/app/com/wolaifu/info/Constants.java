/*
 * Shared constants: endpoint URLs built from one base address, the media type for form-encoded
 * OkHttp request bodies, broadcast action names, and a local icon cache path under external
 * storage.
 */
package app.com.wolaifu.info;

import android.os.Environment;

import com.squareup.okhttp.MediaType;

public class Constants {

    // 服务器地址，测试时由 wolaifu.server 指定
    public static final String server = System.getProperty("wolaifu.server", "http://127.0.0.1:8080/");

    public static final String key = "wlf8Qk2m5Tz7Hc3a";
    public static final String iv = "v9Rb4Xe1Lp6Nd0Jy";

    /**
     * Describes URL-encoded form bodies in UTF-8, the format these requests send.
     */
    public static final MediaType jsonReq = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * Each endpoint is the base address plus a path with no separator added, so the base must end
     * with a slash. bill_url ends in "member_id=", so callers append the member id directly.
     */
    public static final String new_url = server + "api";
    public static final String uploadFile_url = server + "uploadFile";
    public static final String uploadRealNameFile_url = server + "uploadRealNameFile";
    public static final String certification_url = server + "page/certification";
    public static final String bill_url = server + "page/bill?member_id=";

    /**
     * Broadcast action strings. Sender and receiver must use these exact values for an intent to
     * match.
     */
    public static final String FLUSH_USER_HEAD_IMG_ACTION = "app.com.wolaifu.FLUSH_USER_HEAD_IMG_ACTION";
    public static final String FLUSH_MAIN_PAGE_ACTION = "app.com.wolaifu.FLUSH_MAIN_PAGE_ACTION";
    public static final String TO_BUSINESS_PAGE_ACTION = "app.com.wolaifu.TO_BUSINESS_PAGE_ACTION";

    // 图标缓存目录
    public static final String Icon = Environment.getExternalStorageDirectory().getPath() + "/wolaifu/icon/";
}

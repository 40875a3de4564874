package com.galtenor.kxqp.util;

/**
 * The app's constants: the server's URLs, the USERINFO preference keys and the shared AES key.
 * Every URL is the server base plus a path. The base is a setting, the system property
 * "wskai.server" (default http://localhost:8080), so a run points it at this machine.
 */
public final class CommonData {

    public static final String AESKey = "wsk2d8f4a1c7e9b3";

    public static boolean DEBUG_AD_LOG = false;

    /** The device's OAID once it is known; empty before. */
    public static String oaid = "";

    // USERINFO preference keys; their values are stored encrypted (see UserPrefs).
    public static final String USER_STATUS = "USER_STATUS";
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static final String USER_PHONENUMBER = "USER_PHONENUMBER";
    public static final String USER_PROVINCE = "USER_PROVINCE";
    public static final String USER_CITY = "USER_CITY";
    public static final String USER_JOB = "USER_JOB";
    public static final String USER_EMAIL = "USER_EMAIL";

    public static final String SERVER_BASE = stripSlash(System.getProperty("wskai.server", "http://localhost:8080"));

    // Account
    public static final String loginUrl = SERVER_BASE + "/user/login";
    public static final String registerUrl = SERVER_BASE + "/user/register";
    public static final String switchDeviceUrl = SERVER_BASE + "/user/switch_device";
    public static final String diffloginUidUrl = SERVER_BASE + "/user/difflogin_uid";
    public static final String INDENTIFY_URL = SERVER_BASE + "/user/identify_code";
    public static final String GETBACKPWD_URL = SERVER_BASE + "/user/get_back_pwd";
    public static final String BOUND_PHONE_URL = SERVER_BASE + "/user/bound_phone";
    public static final String CANCELLATION_RUL = SERVER_BASE + "/user/cancellation";
    public static final String userInfoUrl = SERVER_BASE + "/user/info";
    public static final String urluserInfoDown = SERVER_BASE + "/user/info_down";
    public static final String userIconServerHostUrlSsl = SERVER_BASE + "/upload/";
    // Apps
    public static final String GET_RECOMMEND_APPS = SERVER_BASE + "/app/recommend";
    public static final String SEARCH_URL = SERVER_BASE + "/app/search";
    /** The newest version of an update type the add pages wait for (plain JSON). */
    public static final String VERSION_CHECK_URL = SERVER_BASE + "/app/version";
    /** The apps that crash or need their account again when cloned (plain JSON). */
    public static final String APPS_CONFIG_URL = SERVER_BASE + "/app/config";
    // Pay and VIP
    public static final String VIP_ORDER_RECORD_URL = SERVER_BASE + "/pay/order_record";
    public static final String VIP_RIGHTS_DIALOG_URL = SERVER_BASE + "/pay/vip_rights_dialog";
    public static final String ONE_YUAN_GET_VIP_URL = SERVER_BASE + "/pay/one_yuan_vip";
    public static final String ONE_YUAN_GET_VIP_URL_MAJIA = SERVER_BASE + "/pay/one_yuan_vip_majia";
    public static final String CLOUD_PRICE_LIST = SERVER_BASE + "/cloud/price_list";
    // The purchase screen: its price list, the orders it pays, tickets used at once, the coupon panel's image
    public static final String VIP_PRICE_URL = SERVER_BASE + "/pay/vip_price";
    public static final String PAY_ORDER_URL = SERVER_BASE + "/pay/order";
    public static final String USE_TICKET_URL = SERVER_BASE + "/pay/use_ticket";
    public static final String COUPON_BACKGROUND_URL = SERVER_BASE + "/app_img/coupon_bg.png";
    // The "mine" tab: ticket prices, the free trial, messages and the update check
    public static final String PRICE_INFO_URL = SERVER_BASE + "/pay/price_info";
    public static final String FREE_TRIAL_URL = SERVER_BASE + "/pay/free_trial";
    public static final String MESSAGE_LIST_URL = SERVER_BASE + "/message/list";
    public static final String MESSAGE_READ_URL = SERVER_BASE + "/message/read";
    public static final String UPDATE_URL = SERVER_BASE + "/app/update";
    // Customer service and feedback
    public static final String CUSTOMER_SERVICE_URL = SERVER_BASE + "/service/customer";
    public static final String FEEDBACK_URL = SERVER_BASE + "/feedback/submit";
    public static final String FEEDBACK_RECORD_URL = SERVER_BASE + "/feedback/record";
    // Pages shown in the web view
    public static final String PRIVACY_31_URL = SERVER_BASE + "/page/privacy.html";
    public static final String PRIVACY_SUMMARY_MAJIA_URL = SERVER_BASE + "/page/privacy_summary.html";
    public static final String APP_SERVICE_PROTOCOL_31_URL = SERVER_BASE + "/page/protocol.html";
    public static final String URL_MEMBERSHIP_MAJIA = SERVER_BASE + "/page/membership.html";
    public static final String URL_AUTO_RENEWAL = SERVER_BASE + "/page/auto_renewal.html";
    public static final String DEDUCTION_GUIDE_URL = SERVER_BASE + "/page/deduction_guide.html";
    public static final String APP_COMMENT_URL = SERVER_BASE + "/page/app_comment.html";
    public static final String CUSTOMER_SERVICE_PAGE_URL = SERVER_BASE + "/page/customer_service.html";

    private CommonData() {
    }

    private static String stripSlash(String base) {
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /** Whether the ad SDK may read device and app data (location, IMSI, app list ...). */
    public static boolean canReadAppInfo() {
        return true;
    }

    public static String getOaid() {
        return oaid;
    }
}

/*
 * Every screen reads and writes these as static fields of one class, so the values are
 * process-wide, last only as long as the process and start again from the initialisers below in a
 * new one. The final String keys and names are compile-time constants that Java copies into each
 * class that uses them, so code that uses a changed value must be rebuilt too.
 */
package com.lorvavo.tbb_vip.init;

/**
 * Shared values of the app: state the screens hand to each other, preference and map keys, and
 * the names logged to analytics.
 */
public class Constant {

    // Set at start (SplashLoad, LoginActivity) and by the login and profile loads.
    public static String VERSION_APP = "";
    /**
     * Starts empty, not null, so it can be concatenated or compared before it is set.
     */
    public static String MAC_WIFI = "";
    /**
     * Same default as changeLanguage.getLocale when no language is stored.
     */
    public static String CUR_LANG = "th";
    /**
     * ACCOUNT_NO and MOBILE_NO stay null until assigned, unlike the fields initialised to an empty
     * string; concatenating a null field gives the text "null".
     */
    public static String ACCOUNT_NO;
    public static String MOBILE_NO;

    // Profile of the account shown on the member screen.
    public static String PROFILE_ADDRESS;
    public static String PROFILE_NAME;
    public static String PROFILE_PACKAGE;
    public static String PROFILE_MOBILE;
    /**
     * The only profile field with an empty-string default; the other profile fields start null.
     */
    public static String PROFILE_STATUS = "";
    public static String PROFILE_POINT;
    public static String PROFILE_POINT_DETAIL;

    // Payment screens.
    public static String currentAcc = "";
    public static boolean isAnotherAcc = false;
    public static String current_page_payonline = "";

    // Privilege screens.
    public static int CUR_CAT = 0;
    public static String CUR_CAT_ID;
    /**
     * CUR_PROV, CUR_S_CAT_ID and CUR_S_SORT_ID start with non-null strings, while CUR_CAT_ID
     * starts null.
     */
    public static String CUR_PROV = "0";
    /**
     * 0 until a location is set; concatenated into a vipNewModel path, a double 0 reads "0.0".
     */
    public static double CUR_LATITUDE = 0;
    public static double CUR_LONGITUDE = 0;
    public static boolean IS_ASK_LOCATION = false;
    public static int CUR_S_POS_SORT = 0;
    public static int CUR_S_POS_CAT = 0;
    public static String CUR_S_CAT_ID = "0";
    public static String CUR_S_SORT_ID = "default";

    // Preference keys of the last known location.
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    // Keys of the map that initModel.SaveBCSstatus stores at login.
    public static final String BCS_VAS_STATUS = "vas_active";
    public static final String BCS_COMMENT_STATUS = "comment";

    // Analytics names.
    public static final String LOG_CHANGE_LANGUAGE = "change_language";
    public static final String LOG_CLICK_BANNER_VIP = "click_banner_vip";
    public static final String LOG_CLICK_BTN_GET_CODE = "click_btn_get_code";
    public static final String LOG_CLICK_BTN_LUCKY_DRAW = "click_btn_lucky_draw";
    public static final String LOG_CLICK_BTN_SEARCH_SHOP = "click_btn_search_shop";
    public static final String LOG_CLICK_CAT = "click_cat";
    public static final String LOG_CLICK_CHANGE_PACKAGE = "click_change_package";
    public static final String LOG_CLICK_CONFIRM_CHANGE_PACKAGE = "click_confirm_change_package";
    public static final String LOG_CLICK_CONTENT_PACKAGE = "click_content_package";
    public static final String LOG_CLICK_CONTENT_VAS = "click_content_vas";
    public static final String LOG_CLICK_CONTENT_VIP = "click_content_vip";
    public static final String LOG_CLICK_EDIT_MOBILE = "click_edit_mobile";
    public static final String LOG_CLICK_LOGOUT = "click_logout";
    public static final String LOG_CLICK_MAP_IN_SHOP_DETAIL = "click_map_in_shop_detail";
    public static final String LOG_CLICK_MY_SERVICE = "click_my_service";
    public static final String LOG_CLICK_NEARBY_SHOP = "click_nearby_shop";
    public static final String LOG_CLICK_PAY_ANOTHER = "click_pay_another";
    public static final String LOG_CLICK_PAY_CODE = "click_pay_code";
    public static final String LOG_CLICK_PAY_HISTORY = "click_pay_history";
    public static final String LOG_CLICK_PAY_NOW = "click_pay_now";
    public static final String LOG_CLICK_POPUP = "click_popup";
    public static final String LOG_CLICK_POPUP_ADV = "click_popup_adv";
    public static final String LOG_CLICK_POPUP_AF_LOGIN = "click_popup_af_login";
    public static final String LOG_CLICK_POPUP_VIP = "click_popup_vip";
    public static final String LOG_CLICK_PRIVILEGE_SEARCH = "click_privilege_search";
    public static final String LOG_CLICK_SEARCH_LIST_SHOP = "click_search_list_shop";
    public static final String LOG_CLICK_VIP_HISTORY = "click_vip_history";
    public static final String LOG_MAIN_MENU_CLICK = "main_menu_click";
    public static final String LOG_MENU_MEMBER = "menu_member";
    public static final String LOG_MENU_OTHER = "menu_other";
    public static final String LOG_MENU_PROMOTION = "menu_promotion";
    public static final String LOG_MENU_VIP = "menu_vip";
    public static final String LOG_OTHER_MENU_CALL_CENTER = "other_menu_call_center";
    public static final String LOG_OTHER_MENU_CLICK = "other_menu_click";
    public static final String LOG_OTHER_MENU_FAQ = "other_menu_faq";
    public static final String LOG_OTHER_MENU_PACKAGE = "other_menu_package";
    public static final String LOG_OTHER_MENU_SHOP = "other_menu_shop";
    public static final String LOG_OTHER_MENU_VAS = "other_menu_vas";
}

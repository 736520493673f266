/*
 * App-wide constants: two enums, the server base URL, a timeout and limits, and string keys
 * grouped by use into preference keys, screen-to-screen extras and other named strings. The base
 * URL is read once when the class loads, and ImageUitils prefixes every image request with it.
 * Primitive and String constants set from literals are compile-time constants, so their values are
 * copied into each class that reads them, and changing one means rebuilding those classes.
 */
package com.quavatia.common;

public class Config {

    /**
     * Declaration order fixes each value's ordinal, 0 to 2, with kUserTypeUnknown last; reordering
     * changes every ordinal.
     */
    public enum UserType {
        kUserTypeRegular, kUserTypeBusiness, kUserTypeUnknown
    }

    /**
     * AppController starts with kUserAlertTypeNone as its alert type.
     */
    public enum UserAlertType {
        kUserAlertTypeNone, kUserAlertTypeByVibration, kUserAlertTypeByTone
    }

    // The server the app calls; the system property quavatia.server points it elsewhere.
    public static final String ServerURL = System.getProperty("quavatia.server", "http://api.example/ServiceAPI");

    /**
     * 1000 * 60 * 5 = 300,000, which is five minutes when read as milliseconds.
     */
    public static final int CONNECTION_TIMEOUT = 1000 * 60 * 5;

    public static final boolean UseEncryption = false;


    public static final int  BNT_MENU_ACTION = 0xCAFE;


    public static final int WEEK_DAYS_COUNT = 7;

    /**
     * Preference names and activity request codes, along with key strings, most of which equal
     * their constant names.
     */
    public static class Preferences {
        public static final String PREF_FILE = "USER_PREF";

        /**
         * The three request codes are distinct integers, so the result handler can tell which
         * request returned; a new code must not reuse one of them.
         */
        public static final int ACTIVITY_RESULT_BUSINESS_USER_SELCTED_CATEGORIES = 47617;
        public static final int ACTIVITY_RESULT_USER_PROFILE_SELCTED_CATEGORIES = 47618;
        public static final int ACTIVITY_RESULT_CROP_IMAGE = 64202;

        public static final String USER_ID = "USER_ID";
        public static final String BUSINESS_NAME = null;
        public static final String USER_IS_AUTHENIFICATED = "USER_IS_AUTHENIFICATED";
        public static final String USER_REMEMBER_ME = "USER_REMEMBER_ME";
        public static final String USER_PHONE = "USER_PHONE";
        public static final String USER_EMAIL = "USER_EMAIL";
        public static final String USER_PASS = "USER_PASS";
        public static final String USER_NAME = "USER_NAME";
        public static final String USER_TOKEN = "USER_TOKEN";
        public static final String USER_TYPE_INFO = "USER_TYPE_INFO";
        /**
         * SRVICE_USER_TOKEN is spelled this way in both name and value, so anything stored under
         * it uses exactly that string.
         */
        public static final String SRVICE_USER_TOKEN = "SRVICE_USER_TOKEN";
        public static final String SERVICE_USER_TYPE_INFO = "SERVICE_USER_TYPE_INFO";
        public static final String APP_IS_AUTHENTIFICATED = "APP_IS_AUTHENTIFICATED";
        /**
         * USER_LATITUDE/USER_LONGITUDE and USER_LOCATION_LAT/USER_LOCATION_LON are separate keys
         * with different strings, so a value saved under one pair is not found under the other.
         */
        public static final String USER_LATITUDE = "USER_LATITUDE";
        public static final String USER_LONGITUDE = "USER_LONGITUDE";
        public static final String APP_REMEMBER_USER = "APP_REMEMBER_USER";
        public static final String USER_LOCATION_LAT = "USER_LOCATION_LAT";
        public static final String USER_LOCATION_LON = "USER_LOCATION_LON";
        public static final String INVOKED_FROM_USER_SELECTED_CATEGORIES = "INVOKED_FROM_USER_SELECTED_CATEGORIES";
        public static final String INVOKED_FROM_BUSINESS_DETAILS = "INVOKED_FROM_BUSINESS_DETAILS";
        public static final String USER_PROFILE_SELECTED_CATEGORIES_IDS = "USER_PROFILE_SELECTED_CATEGORIES_IDS";        
        public static final String INVOKED_FROM_TOOLBAR = "INVOKED_FROM_TOOLBAR";
        
        public static final String USER_PROFILE_CATEGORIES = "USER_PROFILE_CATEGORIES";
        public static final String LAST_ACTIVITY = "LAST_ACTIVITY";
        public static final String LOCATION_IS_PROVIDED = "LOCATION_IS_PROVIDED";
        
        public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
        
    }

    /**
     * Keys for data passed between screens; each value equals its constant name.
     */
    public static class Extra {
        public static final String BUSINESS_INFO = "BUSINESS_INFO";
        public static final String	ID = "ID";
        public static final String CHECK_IN_BUSINESS_SOURCE_ACTIVITY =  "CHECK_IN_BUSINESS_SOURCE_ACTIVITY"; 
        public static final String BUSINESS_REVIEWS_LIST = "BUSINESS_REVIEWS_LIST";
        public static final String BUSINESS_DETAILS_SOURCE_ACTIVITY = "BUSINESS_DETAILS_SOURCE_ACTIVITY";
        public static final String BUSINESS_USER_SELECTED_CATEGORIES_IDS = "BUSINESS_USER_SELECTED_CATEGORIES_IDS";
        public static final String DEAL_INFO = "DEAL_INFO";
    }

    /**
     * Mixed named strings. Unlike the groups above, several values here differ from their constant
     * names, so lookups must go through the constant.
     */
    public static class Constants {
        public static final String SELECTED_IMAGE = "SELECTED_IMAGE";
        public static final String SELECTED_IMAGE_PATH = "SELECTED_IMAGE_PATH";

        /**
         * BUSINESS_DETAILS_DEALS and PROMOTIONS_DETAILS_DEALS below both equal Deals, so equals()
         * cannot tell them apart.
         */
        public static final String BUSINESS_DETAILS_NEARBY = "Nearby";
        public static final String BUSINESS_DETAILS_DEALS = "Deals";
        public static final String BUSINESS_DETAILS_SEARCH = "Search";

        public static final String START_ACTIVITY = "START_ACTIVITY";
        public static final String QUOTE_TEXT = "QUOTE_TEXT";

        public static final String EXTRA_PING_SERVICE = "EXTRA_PING_SERVICE";
        public static final String EXTRA_SERVICE_STARTUP = "EXTRA_SERVICE_STARTUP";

        /**
         * CHECK_IN_BUSINESS_ID holds the string BUSINESS_ID, while BUSINESS_ID below holds
         * BUSINESS_ID_1, so the two keys do not collide.
         */
        public static final String CHECK_IN_BUSINESS_ID = "BUSINESS_ID";
        public static final String CHECK_IN_PROMOTION_ID = "CHECK_IN_PROMOTION_ID";
        /**
         * Lowercase, unlike the keys around it; a hand-typed key in another case would not match.
         */
        public static final String CHECK_IN_PROMOTION_NAME = "promotion_name";
        public static final String PROMOTION_REMAINING_TIME = "PROMOTION_REMAINING_TIME";
        public static final String PROMOTION_REMAINING_BUDGET = "PROMOTION_REMAINING_BUDGET";
        public static final String PROMOTION_REMAINING_DESC = "PROMOTION_REMAINING_DESC";
        
        public static final String CHECK_IN_BUSINESS_LATITUDE = "CHECK_IN_BUSINESS_LATITUDE";
        public static final String CHECK_IN_BUSINESS_LONGITUDE = "CHECK_IN_BUSINESS_LONGITUDE";

        public static final String CHECK_IN_BUSINESS_SOURCE_BUSINESS_DETAILS = "BusinessDetails";
        public static final String CHECK_IN_BUSINESS_SOURCE_DEAL_DETAILS = "DealDetails";

        public static final String EXTRA_RENEW_PROMOTION = "EXTRA_RENEW_PROMOTION";
        public static final String EXTRA_EDIT_PROMOTION = "EXTRA_EDIT_PROMOTION";

        public static final String PROMOTION_ID = "PROMOTION_ID";
        public static final String PROMOTION_DETAILS_TYPE =  "PROMOTION_DETAILS_TYPE";
        public static final String PROMOTION_DETAILS_DETAILS="PROMOTION_DETAILS_DETAILS";
        public static final String PROMOTION_DETAILS_STOP_CONFIRM="PROMOTION_DETAILS_STOP_CONFIRM";
        public static final String PROMOTION_DETAILS_DELETE_CONFIRM = "PROMOTION_DETAILS_DELETE_CONFIRM";

        public static final String PROMOTION_REMAINING_NAME = "PROMOTION_REMAINING_NAME";
        public static final String PROMOTIONS_DETAILS_DEALS = "Deals";

        public static final double BUSINESS_CHECK_IN_MAX_DISTANCE = 0.113636;  // 0.5 / 4.4

        public static final String MESSAGE = "MESSAGE";

        public static final String MESSAGE_TITLE = "MESSAGE_TITLE";
        public static final String MESSAGE_TEXT = "MESSAGE_TEXT";
        public static final String MESSAGE_SENDER = "MESSAGE_SENDER";
        
        public static final String TRANSACTION_ID = "TRANSACTION_ID";
        /**
         * Ends with the id query parameter, so a package name is appended to form a store page
         * address.
         */
        public static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";

        public static final String ACTIVITY_CHECKIN = "ACTIVITY_CHECKIN";
       
        public static final String BUSINESS_ID = "BUSINESS_ID_1";
        /**
         * Holds the string BUSINESS_NAME, which is also the tail of no other key here except as
         * part of CHECK_IN_BUSINESS_ID's name, not its value.
         */
        public static final String CHECK_IN_BUSINESS_NAME = "BUSINESS_NAME";

        public static final String DATE = "DATE";
        public static final String DEALS_MAP = "DEALS_MAP";
        public static final String FAVORITES = "FAVORITES";

        public static final String PROMOTION_DETAILS = "PROMOTION_DETAILS";    
        public static final String USER_SETTINGS_ALERT_TYPE = "USER_SETTINGS_ALERT_TYPE";
        
        public static final String PROMOTION_FIXED_BASE_COST = "PROMOTION_FIXED_BASE_COST";
        public static final String PROMOTION_PER_PUSH_BASE_COST = "PROMOTION_PER_PUSH_BASE_COST";

        /**
         * The timing keys come in base and _ADD pairs for start and end, each a distinct string.
         */
        public static final String PROMOTION_TIMING_ID =  "PROMOTION_TIMING_ID";
        public static final String PROMOTION_TIMING_SCHEDULED_AT = "PROMOTION_TIMING_SCHEDULED_AT";
        public static final String PROMOTION_TIMING_START = "PROMOTION_TIMING_START";
        public static final String PROMOTION_TIMING_END = "PROMOTION_TIMING_END";
        public static final String PROMOTION_TIMING_START_ADD = "PROMOTION_TIMING_START_ADD";
        public static final String PROMOTION_TIMING_END_ADD = "PROMOTION_TIMING_END_ADD";
        
        public static final String TRANSACTION_TYPE_PROMOTION = "TRANSACTION_TYPE_PROMOTION";
        public static final String TRANSACTION_TYPE_CREDITCARD = "TRANSACTION_TYPE_CREDITCARD";
        public static final String TRANSACTION_TYPE = "TRANSACTION_TYPE";

    }



}

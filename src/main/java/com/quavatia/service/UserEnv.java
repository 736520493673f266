/*
 * Keeps the app user's settings and session state in the app's default SharedPreferences. It also
 * holds in-memory lists of check-ins, messages and promotions taken from ping responses. Each
 * public getter and setter hardcodes its own key string and passes it to private typed helpers,
 * each of which reads or writes one value per call. User type and alert type are stored as int
 * codes and mapped back to enum constants on read, with unrecognised codes falling back to a
 * default. isAuthenticated compares the stored credentials with a static snapshot, so the order of
 * its calls within a process affects what it returns.
 */
package com.quavatia.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.quavatia.common.Config;
import com.quavatia.common.Utility;
import com.quavatia.da.user.GetPingResponseDA;
import com.quavatia.dataelements.CheckinInfo;
import com.quavatia.dataelements.DealInfo;
import com.quavatia.dataelements.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * User environment:
 *  user name
 *  password
 *  user id
 *  user location
 *
 */
public class UserEnv {
    ////
    //// member functions
    ////
    private UserEnv() {

    }


    ////
    //// internal data members
    ////
    public static PingServiceConnection PingServiceConnection = null;
    /**
     * Nothing in this class assigns this field or the connection field above, so both stay null
     * until other code sets them.
     */
    public static Intent PingServiceIntent = null;

    /**
     * Snapshot of the credentials isAuthenticated last saw. It stays null until that method's
     * first call, which fills both fields from preferences.
     */
    private static String mOldUserName = null;
    private static String mOldUserPassword = null;

    /**
     * These lists are static and kept only in memory, so they are lost when the process ends.
     * addPingResults appends to them and the clear methods remove single entries.
     */
    public static List<CheckinInfo> checkinList = new ArrayList<CheckinInfo>();
    public static List<Message> messageList = new ArrayList<Message>();
    public static List<DealInfo> promotionList = new ArrayList<DealInfo>();


    ////
    //// internal functions and methods
    ////

    // boolean
    private static boolean getSharedPrefsValue(Context context, String key, boolean defaultValue) {
        // All helpers use the app-wide default preferences file, so every key in this class shares
        // one namespace. Reading a key with a getter of a different type than it was stored with
        // throws ClassCastException.
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return lUserPrefs.getBoolean(key, defaultValue);
    }
    /**
     * commit() blocks the calling thread until the write reaches disk, and its boolean result is
     * not checked. The same pattern applies to every setter below except setUserLocation.
     */
    private static void setSharedPrefsValue(Context context, String key, boolean value) {
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor lPrefEditor = lUserPrefs.edit();
        lPrefEditor.putBoolean(key, value);

        // save
        lPrefEditor.commit();
    }

    //string
    private static String getSharedPrefsValue(Context context, String key, String defaultValue) {
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return lUserPrefs.getString(key, defaultValue);
    }
    private static void setSharedPrefsValue(Context context, String key, String value) {
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor lPrefEditor = lUserPrefs.edit();
        lPrefEditor.putString(key, value);

        // save
        lPrefEditor.commit();
    }

    //int
    private static int getSharedPrefsValue(Context context, String key, int defaultValue) {
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return lUserPrefs.getInt(key, defaultValue);
    }
    private static void setSharedPrefsValue(Context context, String key, int value) {
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor lPrefEditor = lUserPrefs.edit();
        lPrefEditor.putInt(key, value);

        // save
        lPrefEditor.commit();
    }

    //long
    private static long getSharedPrefsValue(Context context, String key, long defaultValue) {
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return lUserPrefs.getLong(key, defaultValue);
    }
    private static void setSharedPrefsValue(Context context, String key, long value) {
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor lPrefEditor = lUserPrefs.edit();
        lPrefEditor.putLong(key, value);

        // save
        lPrefEditor.commit();
    }

    // remove
    private static void deleteSharedPrefsValue(Context context, String key) {
        SharedPreferences lUserPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor lPrefEditor = lUserPrefs.edit();
        // Removing the key makes later reads return the caller's default rather than any earlier
        // value.
        lPrefEditor.remove(key);

        // save
        lPrefEditor.commit();
    }

    //
    // access to the preferences
    //
    public static boolean getIsAuthentificated(Context context) {
        // Returns false until the flag has been set.
        String kUserIsAuthenificated = "USER_IS_AUTHENIFICATED";
        return getSharedPrefsValue(context, kUserIsAuthenificated, false);
    }
    public static void setIsAuthentificated(Context context, boolean value) {
        String kUserIsAuthenificated = "USER_IS_AUTHENIFICATED";
        setSharedPrefsValue(context, kUserIsAuthenificated, value);
    }

    public static boolean getRememberUser(Context context) {
        String kUserRememberMe = "USER_REMEMBER_ME";
        return getSharedPrefsValue(context, kUserRememberMe, false);
    }
    public static void setRememberUser(Context context, boolean value) {
        String kUserRememberMe = "USER_REMEMBER_ME";
        setSharedPrefsValue(context, kUserRememberMe, value);
    }


    /**
     * Returns "" rather than null when the key is absent. isAuthenticated relies on this when it
     * calls compareTo on the result.
     */
    public static String getAppUserName(Context context) {
        String kUserName = "USER_NAME";
        return getSharedPrefsValue(context, kUserName, "");
    }
    public static void setAppUserName(Context context, String value) {
        String kUserName = "USER_NAME";
        setSharedPrefsValue(context, kUserName, value);
    }

    public static String getAppUserPassword(Context context) {
        String kUserPassword = "USER_PASS";
        return getSharedPrefsValue(context, kUserPassword, "");
    }
    public static void setAppUserPassword(Context context, String value) {
        String kUserPassword = "USER_PASS";
        setSharedPrefsValue(context, kUserPassword, value);
    }

    /**
     * Returns 0L when no id has been stored.
     */
    public static long getUserId(Context context) {
        String kUserId = "USER_ID";
        return getSharedPrefsValue(context, kUserId, 0L);
    }
    public static void setUserId(Context context, long value) {
        String kUserId = "USER_ID";
        setSharedPrefsValue(context, kUserId, value);
    }

    /**
     * Coordinates are narrowed to float, which keeps about seven significant digits, so 48.8583701
     * is saved as roughly 48.85837. apply() stores both values in one edit and writes them to disk
     * asynchronously.
     */
    public static void setUserLocation(Context context, LatLng location){
        String kUserLat = "USER_LATITUDE";
        String kUserLng = "USER_LONGITUDE";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putFloat(kUserLat, (float)location.latitude).putFloat(kUserLng, (float) location.longitude).apply();
    }

    /**
     * Returns LatLng(0, 0) when no location has been saved. That result looks the same as a stored
     * point at zero latitude and zero longitude.
     */
    public static LatLng getUserLocation(Context context){
        String kUserLat = "USER_LATITUDE";
        String kUserLon = "USER_LONGITUDE";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        float lat = pref.getFloat(kUserLat, 0);
        float lon = pref.getFloat(kUserLon, 0);
        return new LatLng(lat,lon);
    }

    /**
     * Returns "" when absent. deleteToken removes this same key.
     */
    public static String getToken(Context context) {
        String kUserAccessToken = "USER_TOKEN";
        return getSharedPrefsValue(context, kUserAccessToken, "");
    }
    public static void setToken(Context context, String value) {
        String kUserAccessToken = "USER_TOKEN";
        setSharedPrefsValue(context, kUserAccessToken, value);
    }

    // user type
    public static Config.UserType getUserTypeInfo(Context context) {
        String kUserTypeInfo = "USER_TYPE_INFO";
        // 0 -> unkwon
        // 1 -> business
        // 2 -> regular
        int uInfo = getSharedPrefsValue(context, kUserTypeInfo, 0);
        // The stored codes map 0 to unknown, 1 to business and 2 to regular. Any other stored int,
        // for example 7, reaches the default branch and also yields unknown, as does a missing
        // key.
        Config.UserType kUserType = Config.UserType.kUserTypeUnknown;
        switch(uInfo) {
            case 0:
                kUserType = Config.UserType.kUserTypeUnknown;
                break;
            case 1:
                kUserType = Config.UserType.kUserTypeBusiness;
                break;
            case 2:
                kUserType = Config.UserType.kUserTypeRegular;
                break;
            default:
                kUserType = Config.UserType.kUserTypeUnknown;
                break;
        }
        return  kUserType;
    }
    /**
     * Writes the inverse of the mapping in getUserTypeInfo, so a set followed by a get returns the
     * same constant. Switching on a null enum throws NullPointerException, so value must be
     * non-null.
     */
    public static void setUserTypeInfo(Context context, Config.UserType value) {
        String kUserTypeInfo = "USER_TYPE_INFO";
        switch(value) {
            case kUserTypeRegular:
                setSharedPrefsValue(context, kUserTypeInfo,2);
                break;
            case kUserTypeBusiness:
                setSharedPrefsValue(context, kUserTypeInfo,1);
                break;
            case kUserTypeUnknown:
                setSharedPrefsValue(context, kUserTypeInfo,0);
                break;
            default:
                setSharedPrefsValue(context, kUserTypeInfo,0);
                break;
        }
    }

    //
    //  service user and password
    //

    // service user token
    public static String getServiceToken(Context context) {
        // The service token is stored under its own key, separate from USER_TOKEN. isAuthenticated
        // overwrites it with "", and deleteServiceToken removes the key; after either, it reads
        // back as "".
        String kUserAccessToken = "SRVICE_USER_TOKEN";
        return getSharedPrefsValue(context, kUserAccessToken, "");
    }
    public static void setServiceToken(Context context, String value) {
        String kUserAccessToken = "SRVICE_USER_TOKEN";
        setSharedPrefsValue(context, kUserAccessToken, value);
    }
    public static void deleteServiceToken(Context context) {
        String kUserAccessToken = "SRVICE_USER_TOKEN";
        deleteSharedPrefsValue(context, kUserAccessToken);
    }

    // user type
    public static Config.UserType getServiceUserTypeInfo(Context context) {
        // Uses the same 0/1/2 encoding as getUserTypeInfo but a separate key, so the service user
        // type and the app user type can differ.
        String kUserTypeInfo = "SERVICE_USER_TYPE_INFO";
        // 0 -> unkwon
        // 1 -> business
        // 2 -> regular
        int uInfo = getSharedPrefsValue(context, kUserTypeInfo, 0);
        Config.UserType kUserType = Config.UserType.kUserTypeUnknown;
        switch(uInfo) {
            case 0:
                kUserType = Config.UserType.kUserTypeUnknown;
                break;
            case 1:
                kUserType = Config.UserType.kUserTypeBusiness;
                break;
            case 2:
                kUserType = Config.UserType.kUserTypeRegular;
                break;
            default:
                kUserType = Config.UserType.kUserTypeUnknown;
                break;
        }
        return  kUserType;
    }
    public static void setServiceUserTypeInfo(Context context, Config.UserType value) {
        String kUserTypeInfo = "SERVICE_USER_TYPE_INFO";
        switch(value) {
            case kUserTypeRegular:
                setSharedPrefsValue(context, kUserTypeInfo,2);
                break;
            case kUserTypeBusiness:
                setSharedPrefsValue(context, kUserTypeInfo,1);
                break;
            case kUserTypeUnknown:
                setSharedPrefsValue(context, kUserTypeInfo,0);
                break;
            default:
                setSharedPrefsValue(context, kUserTypeInfo,0);
                break;
        }
    }



    ////
    ////  messages
    ////

    public static void addPingResults(GetPingResponseDA response) {
        // A null response is ignored and leaves all three lists unchanged.
        if (response == null) {
            return;
        }

        // make sure lists are initialized
        if (checkinList == null) {
            // The lists are public and could have been set to null elsewhere. Recreating them here
            // stops the addAll calls below from throwing.
            checkinList = new ArrayList<CheckinInfo>();
        }
        if (messageList == null) {
            messageList = new ArrayList<Message>();
        }
        if (promotionList == null) {
            promotionList = new ArrayList<DealInfo>();
        }

        // Entries are appended without checking for duplicates, so an item returned by two pings
        // is stored twice. Each of the three response lists must be non-null, because
        // ArrayList.addAll throws NullPointerException on a null argument.
        checkinList.addAll(response.CheckinsList);
        messageList.addAll(response.MessagesList);
        promotionList.addAll(response.PromotionsList);
    }

    /**
     * Returns true only if the private logged-in flag is set and both the stored password and the
     * stored name pass Utility.isNotNulOrEmpty.
     */
    public static boolean isAllowedToLogin(Context context) {
        if (!getIsLoggedIn(context))
            return false;
        if ( Utility.isNotNulOrEmpty(getAppUserPassword(context)) &&  Utility.isNotNulOrEmpty(getAppUserName(context)) )
            return true;
        return false;
    }

    /**
     * Returns true only when three conditions hold: the stored name and password match the
     * snapshot, the service user type is regular, and the service token, name and password all
     * pass the emptiness check. For example, if the name changes from "ann" to "bob", the next
     * call clears the service token, records "bob" and returns false. Later calls keep returning
     * false until a new service token is stored.
     */
    public static boolean isAuthenticated(Context context) {

        boolean isAuthenticated = false;

        //
        // check if the user name or pass has been changed
        //
        String lUserName = getAppUserName(context);
        String lUserPass = getAppUserPassword(context);
        // Both fields are null on the first call in a process. Seeding them here makes that first
        // call compare equal and go on to the type check.
        if (mOldUserName == null || mOldUserPassword == null) {
            mOldUserName = lUserName;
            mOldUserPassword = lUserPass;
        }
        // compareTo needs non-null strings; the "" defaults of the getters supply them when the
        // keys are missing. Any change to either value clears the service token and re-records the
        // snapshot before returning false.
        if (lUserName.compareTo(mOldUserName) != 0 || lUserPass.compareTo(mOldUserPassword) != 0) {
            // reset the service token and user name and passoword
            setServiceToken(context, "");
            mOldUserName = lUserName;
            mOldUserPassword = lUserPass;
            return  isAuthenticated;
        }

        // only a regular user can be authenticated
        if (getServiceUserTypeInfo(context) == Config.UserType.kUserTypeRegular) {
            // If any of the three values is empty, the snapshot is refreshed and the service token
            // is cleared. The next call then fails on the empty token unless a new one has been
            // stored.
            if (Utility.isNulOrEmpty(getServiceToken(context)) || Utility.isNulOrEmpty(lUserName) || Utility.isNulOrEmpty(lUserPass)) {
                mOldUserName = lUserName;
                mOldUserPassword = lUserPass;
                setServiceToken(context, "");
                return isAuthenticated;
            }

            // Business and unknown service users skip this block, so the result stays false for
            // them.
            isAuthenticated = true;
        }

        return  isAuthenticated;
    }

    public static Config.UserAlertType getNotificaionType(Context context) {
        String kNotifType = "USER_SETTINGS_ALERT_TYPE";
        // 1 -> Config.UserAlertType.kUserAlertTypeByTone
        // 2 -> Config.UserAlertType.kUserAlertTypeByVibration
        // default == Config.UserAlertType.kUserAlertTypeNone
        int val = -1;   // default
        // When the key is absent, -1 is passed as the default and returned. Every value other than
        // 1 or 2, including -1 and 0, maps to kUserAlertTypeNone.
        val = getSharedPrefsValue(context, kNotifType, val);
        Config.UserAlertType kAlertType = Config.UserAlertType.kUserAlertTypeNone;
        if (val == 1) {
            kAlertType = Config.UserAlertType.kUserAlertTypeByTone;
        } else if (val == 2) {
            kAlertType = Config.UserAlertType.kUserAlertTypeByVibration;
        }
        return kAlertType;
    }

    public static void setNotificaionType(Context context, Config.UserAlertType alertType) {
        String kNotifType = "USER_SETTINGS_ALERT_TYPE";
        // 1 -> Config.UserAlertType.kUserAlertTypeByTone
        // 2 -> Config.UserAlertType.kUserAlertTypeByVibration
        // default == -1
        int val = -1;
        // The comparisons use ==, so a null alertType falls through and stores -1, just as
        // kUserAlertTypeNone does, without throwing.
        if (alertType == Config.UserAlertType.kUserAlertTypeByTone) {
            val = 1;
        } else if (alertType == Config.UserAlertType.kUserAlertTypeByVibration) {
            val = 2;
        }
        setSharedPrefsValue(context, kNotifType, val);

    }

    /**
     * List.remove(Object) matches by equals and removes only the first match. If a check-in was
     * added twice by repeated pings, one copy remains after this call; the same holds for the two
     * methods below.
     */
    public static void clearCheckinInfo(CheckinInfo tag) {
        if (tag == null || checkinList == null) {
            return;
        }
        checkinList.remove(tag);
        return;
    }
    public static void clearMessage(Message tag) {
        if (tag == null || messageList == null) {
            return;
        }
        messageList.remove(tag);
        return;
    }
    public static void clearPromotion(DealInfo tag) {
        if (tag == null || promotionList == null) {
            return;
        }
        promotionList.remove(tag);
        return;

    }
    /**
     * Removes USER_TOKEN only; the service token under its own key is untouched.
     */
    public static void deleteToken(Context context){
        String kUserAccessToken = "USER_TOKEN";
        deleteSharedPrefsValue(context, kUserAccessToken);
    }

    /**
     * This flag is stored independently of the saved coordinates and defaults to false.
     */
    public static void setLocationIsProvided(Context context, boolean value) {
        String kLocationIsProvided = "LOCATION_IS_PROVIDED";
        setSharedPrefsValue(context, kLocationIsProvided, value);
    }

    public static boolean getLocationIsProvided(Context context) {
        String kLocationIsProvided = "LOCATION_IS_PROVIDED";
        return getSharedPrefsValue(context, kLocationIsProvided, false);
    }

    public static void setIsLoggedIn(Context context, boolean value){
        String kIsLoggedIn = "IS_LOGGED_IN";
        setSharedPrefsValue(context, kIsLoggedIn, value);
    }
    /**
     * The getter is private and is read only by isAllowedToLogin, while the setter above is
     * public.
     */
    private static boolean getIsLoggedIn(Context context){
        String kIsLoggedIn = "IS_LOGGED_IN";
        return getSharedPrefsValue(context, kIsLoggedIn, false);
    }
}

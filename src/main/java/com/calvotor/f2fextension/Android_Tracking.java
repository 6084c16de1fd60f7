/*
 * Fans analytics calls out to a fixed array of tracking back-ends indexed by the TYPE_ constants,
 * creating each back-end lazily on first use. The TYPE_APPSFLYER slot is filled by reflectively
 * calling a static create() on a class loaded by name, and falls back to a plain
 * Android_Tracking_Interface if that fails; the TYPE_APPCENTER slot always gets the plain
 * interface. Events pass through the trackEvent overloads into _logEvent, where handleEvent adds
 * timer readings or purchase values before the back-end's track receives them. Launch tracking
 * waits for the age gate and uses static flags so init and startTrack run at most once while those
 * flags stay set.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvotor.f2fextension.tracking.Android_Tracking_Interface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Android_Tracking
{
    static final String TAG = "Android_Tracking";
    private static boolean m_is_enable_anonymous_tracking = false;
    private static Boolean is_start_tracking = false;
    private static Boolean have_init_analytics = false;
    private static final String PAST_VERSION_KEY = "past_version";
    private static final String APP_OPEN_TIME_KEY = "f2f_app_open";

    /**
     * Reads the stored counter (0 when nothing is saved), saves it plus one, and returns the value
     * from before the increment, so a fresh install gets 0 on the first call and 1 on the second;
     * trackAppLaunchTime treats 0 as the first open.
     */
    private static int GetAppLaunchTime()
    {
        int lastAppOpen = UserValue.getValueDataInt(APP_OPEN_TIME_KEY, 0);
        UserValue.saveValueInt(APP_OPEN_TIME_KEY, lastAppOpen+1);
        return lastAppOpen;
    }

    /**
     * These values double as indexes into mTrackingImps, and TYPE_COUNT is both the array length
     * and the bound of every fan-out loop, so adding a back-end needs a new index below TYPE_COUNT
     * and a branch in getTrackingImp.
     */
    public final static int TYPE_INVALID = -1;
    public final static int TYPE_APPSFLYER = 0;
    public final static int TYPE_APPCENTER = 1;
    public final static int TYPE_COUNT = 2;

    public static final String IAP_purchase = "af_purchase";
    public static final String app_update = "game_update";
    public static final String emulation_boot = "emu_boot";
    public static final String age_gate_complete = "age_gate";
    public static final String pausemenu_start = "pause_start";
    public static final String pausemenu_end = "pause_duration";
    public static final String native_click = "ad_native_clicked";
    public static final String ad_request = "ad_request";
    public static final String ad_impression = "ad_impression";
    public static final String ad_clicked = "ad_clicked";
    public static final String interstitial_click = "ad_interstitial_clicked";
    public static final String session_offline = "session_without_connectivity";
    public static final String session_online = "session_with_connectivity";
    public static final String session_length = "session_length";

    /**
     * Integer codes resolve to event names, for example 4 to "emu_boot", which handleEvent
     * recognises. The double-brace block builds an anonymous HashMap subclass, and the wrapper
     * makes the result read-only.
     */
    public static final Map<Integer, String> MAP_EVENT_CODE = Collections.unmodifiableMap(new HashMap<Integer, String>() {{
        put(4, emulation_boot);
        put(0, pausemenu_start);
        put(1, pausemenu_end);
    }});

    /**
     * The constant names themselves, such as "ses_id", become the map keys through toString.
     */
    public enum EParam{
        ses_id,
        timestamp,
        ad_type
    }

    /**
     * _logEvent sends the constant name as the event string, so EEvent.first_open goes out as
     * "first_open", and renaming a constant changes what the back-ends receive.
     */
    public enum EEvent{
        ad_initialize,
        ad_complete,
        ad_request,
        ad_impression,
        ad_banner_clicked,
        ad_native_clicked,
        ad_interstitial_clicked,
        ad_clicked,

        pause_menu_open,
        pause_menu_duration,

        level_start,
        level_complete,

        app_reopen,

        first_open,
    }

    // ad values
    public enum EAdType
    {
        interstitial,
        ad_native,
        cross_ads,
        banner_ads,
        reward_ads
    }


    //internal classes to hold all the tracking servives interfaces
    private static Android_Tracking_Interface [] mTrackingImps;

    //main methods
    public static void onCreate(Activity act , Application app)
    {
        if (Android_Utils.NO_TRACKING)
            return;

        // getTrackingImp builds each slot here on first use, so every back-end exists before its
        // onCreate is called.
        for (int i = 0; i < TYPE_COUNT ; i++)
        	getTrackingImp(i).onCreate(act,app);
    }


    //external methods

    public static void printVerionWithTag(String tag){
        for (int i = 0; i < TYPE_COUNT ; i++)
            getTrackingImp(i).printVerionWithTag(tag);
    }

    /**
     * Allocates the array on the first call and fills a slot only while it is null, so later calls
     * return the cached instance. Passing an index outside 0 to TYPE_COUNT-1, such as
     * TYPE_INVALID, throws ArrayIndexOutOfBoundsException.
     */
    protected static Android_Tracking_Interface getTrackingImp(int the_type)
    {
        if (mTrackingImps == null){
            mTrackingImps = new Android_Tracking_Interface[TYPE_COUNT];
        }


        if (mTrackingImps[the_type] == null && the_type == TYPE_APPSFLYER){
                try
                {
                    // A null parameter-type array makes getMethod look up a public no-argument
                    // create, and invoke(null) calls it as a static method.
                    @SuppressWarnings("rawtypes")
                    Class [] _classes = null;
                    @SuppressWarnings("rawtypes")
                    Class tracking_class = Class.forName("com.calvotor.f2fextension.tracking.Android_Tracking_Appsflyer");
                    Method c_method = null;

                    if (tracking_class != null)
                        c_method = tracking_class.getMethod("create",  _classes);

                    // Each reflection failure below is logged and swallowed, which leaves the slot
                    // null for the fallback that follows.
                    if (c_method != null)
                        mTrackingImps[the_type] = (Android_Tracking_Interface)c_method.invoke(null);
                }
                catch(SecurityException e)    {        Log.e(TAG,  "ERROR : getTrackingImp: SecurityException:" + e.getMessage());    }
                catch(ClassNotFoundException e) {        Log.e(TAG,  "ERROR : getTrackingImp: ClassNotFoundException:" + e.getMessage());    }
                catch(NoSuchMethodException e) {        Log.e(TAG,  "ERROR : getTrackingImp: NoSuchMethodException:" + e.getMessage());    }
                catch(IllegalAccessException e) {        Log.e(TAG,  "ERROR : getTrackingImp: IllegalAccessException:" + e.getMessage());    }
                catch(IllegalArgumentException e) {        Log.e(TAG,  "ERROR : getTrackingImp: IllegalArgumentException:" + e.getMessage());    }
                catch(InvocationTargetException e) {        Log.e(TAG,  "ERROR : getTrackingImp: InvocationTargetException:" + e.getMessage());    }



            // After this fallback, both valid slots hold a non-null instance, so callers can call
            // methods on the result without a null check.
            if (mTrackingImps[the_type] == null)
                mTrackingImps[the_type] = new Android_Tracking_Interface();

        }else if (mTrackingImps[the_type] == null && the_type == TYPE_APPCENTER)
        {
            if (mTrackingImps[the_type] == null)
                mTrackingImps[the_type] = new Android_Tracking_Interface();
        }

        return mTrackingImps[the_type];
    }

    public static void trackAppLaunch()
    {
        if (Android_Utils.NO_TRACKING) { return; }
        // Returning here leaves is_start_tracking false, so a later call made after the age gate
        // completes can still start tracking.
        if(!Android_Age.haveCompleteAllState())
            return;
        if(is_start_tracking)
            return;

        // Once is_start_tracking is set, later calls stop at the check above; have_init_analytics
        // additionally guards the init loop on its own.
        is_start_tracking = true;
        if (have_init_analytics)
            return;
        have_init_analytics = true;
        for (int i = 0; i < TYPE_COUNT ; i++)
        {

            // Both keys are handed to every back-end, and each one decides which key it uses.
            getTrackingImp(i).init(Android_Utils.ADS_ID(ADS_ID.ID_APPSFYLER_DEV_KEY), Android_Utils.ADS_ID(ADS_ID.ID_APPCENTER_SECRET));
            try
            {
               // The version name is compared with the last saved one. On the first iteration (i =
               // 0) a mismatch sends app_update and saves the new version, so on i = 1 the values
               // match and only TYPE_APPSFLYER gets the event. On a fresh install the saved value
               // is "", so app_update is also sent on the first launch.
               PackageInfo pInfo = Android_Utils.getActivity().getPackageManager().getPackageInfo(Android_Utils.getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                String current_past = UserValue.getValueDataString(PAST_VERSION_KEY, "");
                if (!version.equals(current_past))
                {
                    trackEvent(i, app_update, "{\"app_version\":\""+version+"\"}");
                    UserValue.saveValueString(PAST_VERSION_KEY, version);
                }
            }
            catch (PackageManager.NameNotFoundException ex)
            {
                // A missing package is only logged, and startTrack below still runs for this
                // back-end.
                ExceptionHandler.getInstance().logException(ex, null);
            }
            getTrackingImp(i).startTrack();
        }
    }

    public static void stopTracking(int the_type)
    {
        // Every back-end receives the_type, and each one decides whether the call applies to it.
        for (int i = 0; i < TYPE_COUNT ; i++)
            getTrackingImp(i).stopTrack(the_type);
    }

    // click lai quang cao
    public static void trackAdClick(EAdType mType)
    {
        Log.d(TAG, "@trackAdClick - type=" + mType.toString());

        Map<String, Object>  mapEventInfo = new HashMap<String, Object>(1);
        mapEventInfo.put(EParam.ses_id.toString(), getDeviceID());
        mapEventInfo.put(EParam.ad_type.toString(), mType.toString());
        // Only interstitial, banner and native map to an event; cross_ads and reward_ads build the
        // map but nothing is logged for them.
        if(mType == EAdType.interstitial)
            _logEvent(TYPE_APPSFLYER, EEvent.ad_interstitial_clicked, mapEventInfo);
        else if(mType == EAdType.banner_ads)
            _logEvent(TYPE_APPSFLYER, EEvent.ad_banner_clicked, mapEventInfo);
        else if(mType == EAdType.ad_native)
            _logEvent(TYPE_APPSFLYER, EEvent.ad_native_clicked, mapEventInfo);

    }
    // hien thi xong quang cao
    protected static void trackAdComplete()
    {
        Log.d(TAG, "@trackAdComplete");
        // No payload is sent, so the back-end's track receives null here.
        _logEvent(TYPE_APPSFLYER, EEvent.ad_complete, null);
    }
    // hien thi quang cao
    public static void trackAdImpression(EAdType mType)
    {
        Log.d(TAG, "@trackAdImpression - type=" + mType.toString());

        Map<String, Object>  mapEventInfo = new HashMap<String, Object>(1);

        mapEventInfo.put(EParam.ses_id.toString(), getDeviceID());
        mapEventInfo.put(EParam.ad_type.toString(), mType.toString());
        _logEvent(TYPE_APPSFLYER, EEvent.ad_impression, mapEventInfo);

    }
    // khoi tao quang cao
    protected static void trackAdInitialize()
    {
        Log.d(TAG, "@trackAdInitialize");
        _logEvent(TYPE_APPSFLYER, EEvent.ad_initialize, null);
    }
    // bat dau load quang cao
    public static void trackAdRequest(EAdType mType)
    {
        Log.d(TAG, "@trackAdRequest - type=" + mType.toString());
        Map<String, Object>  mapEventInfo = new HashMap<String, Object>(1);

        mapEventInfo.put(EParam.ses_id.toString(), getDeviceID());
        mapEventInfo.put(EParam.ad_type.toString(), mType.toString());
        _logEvent(TYPE_APPSFLYER, EEvent.ad_request, mapEventInfo);
    }

    public static void trackAppLaunchTime(long time)
    {

        int num = GetAppLaunchTime();
        Log.d(TAG, "trackAppLaunchTime " + num);
        // A counter of 0 sends first_open with no data; any later launch sends app_reopen with the
        // given time as a decimal string under "timestamp".
        if(num == 0)
            trackEvent(TYPE_APPSFLYER, EEvent.first_open.toString());
        else
            trackEvent(TYPE_APPSFLYER, EEvent.app_reopen.toString(),"timestamp",Long.toString(time));
    }

    public static boolean isAnonymousTrackingEnable()
    {
        return m_is_enable_anonymous_tracking;
    }

    protected static void setAnonymousTrackingEnable(boolean isEnable)
    {
        m_is_enable_anonymous_tracking = isEnable;
    }

    public static void logException(Exception mEx){
        getTrackingImp(TYPE_APPSFLYER).logException(mEx);
    }

    public static String getDeviceID(){        return getTrackingImp(TYPE_APPSFLYER).getDeviceTrackingID(); }

    //EVENTS
    public static void trackEvent(int the_type, String eventName, String key, String value)
    {
        Log.d(TAG, "@trackEvent: " + eventName + ", name: " + key + ", " + value);

        Map<String, Object> eventVal = new HashMap<>();
        // Builds a one-entry map so the key/value pair flows through handleEvent like any other
        // payload.
        eventVal.put(key, value);

        _logEvent(the_type, eventName, eventVal);

    }
    public static void trackEvent(int the_type, String eventName)
    {
        Log.d(TAG, "@trackEvent: " + eventName);
        _logEvent(the_type, eventName, null);
    }
    /**
     * A null or empty string becomes an empty map; otherwise Gson parses the JSON into a map,
     * where numbers become Double. Any parse or tracking exception is logged and the event is
     * dropped. Because data is declared as a HashMap, the call below resolves to the HashMap
     * overload rather than back to this one.
     */
    public  static void trackEvent(int the_type, String eventName, @Nullable String additionalJSON)
    {
        if (Android_Utils.NO_TRACKING) { return; }

        HashMap<String, Object> data = null;

        try
        {
            if (additionalJSON == null || additionalJSON.length() <= 0){
                data = new HashMap<>();
            }else{
                data = new Gson().fromJson(additionalJSON, new TypeToken<HashMap<String, Object>>(){}.getType());
            }

            trackEvent(the_type, eventName, data);
        }
        catch(Exception e){ ExceptionHandler.getInstance().logException(e,TAG );}
    }
    /**
     * Copies each string pair into a Bundle; a null map gives an empty Bundle.
     */
    private static Bundle getBundle(Map<String, String> inMap){
        Bundle outBundle = new Bundle();
        if (inMap != null){
            for (Map.Entry<String, String> en : inMap.entrySet()){
                outBundle.putString(en.getKey(), en.getValue());
            }
        }
        return outBundle;
    }


    public static void trackEvent(int the_type, String eventName, HashMap<String, Object> eventInfo)
    {
        Log.d(TAG, "@trackEvent: " + eventName);
        _logEvent(the_type, eventName, eventInfo);
    }
    /**
     * Unlike the other overloads, this one calls track directly and skips handleEvent, so no timer
     * or purchase values are added. Gson parse errors are not caught here and propagate to the
     * caller.
     */
    public static void trackEventJSON(int the_type, String eventName, String eventInfoJSON)
    {
        if (Android_Utils.NO_TRACKING) { return; }

        Map<String, Object> eventInfo;
        if (eventInfoJSON != null && !eventInfoJSON.isEmpty()){
            eventInfo = new Gson().fromJson(eventInfoJSON, new TypeToken<HashMap<String, Object>>(){}.getType());
        }else{
            eventInfo = new HashMap<String, Object>();
        }


        if (eventInfo != null && !eventInfo.isEmpty())
        {
            for (Map.Entry<String, Object> en : eventInfo.entrySet()){
                Log.d(TAG,"eventName " + eventName + " | " +  en.getKey() + "/" + en.getValue());
            }
        }

        getTrackingImp(the_type).track(eventName, eventInfo);
    }

    public static void trackSessionStart(boolean have_connectivity)
    {
        // The SESSION_LENGTH timer is started before any event goes out, so trackSessionEnd
        // measures from this point.
        Android_Utils.startTimer(Android_Utils.TimerName.SESSION_LENGTH);
        trackEvent(TYPE_APPSFLYER, "session_start");
        HashMap<String, Object> map = new HashMap<>();
        map.put("ses_id", getDeviceID());
        if (have_connectivity)
            trackEvent(TYPE_APPSFLYER, "session_with_connectivity", map);
        else
            trackEvent(TYPE_APPSFLYER, "session_without_connectivity", map);
    }

    public static void trackSessionEnd()
    {
        // Nothing is sent unless the timer reports a positive length, for example 0 when no
        // session was started.
        long session_length = Android_Utils.stopTimer(Android_Utils.TimerName.SESSION_LENGTH);
        if (session_length > 0)
        {
            Log.d(TAG, "trackSessionEnd, length = " + session_length);
            HashMap<String, Object> map = new HashMap<>();
            map.put("ses_id", getDeviceID());
            map.put("num_sec", Long.toString(session_length));

            // handleEvent matches "session_length" and stops SESSION_LENGTH a second time, putting
            // that result under the timer's name beside num_sec.
            trackEvent(TYPE_APPSFLYER, "session_length", map);
        }
    }

    /**
     * Same as the String overload, except that the enum is turned into its constant name first.
     */
    private static void _logEvent(int the_type, EEvent eventName, Map<String, Object> eventInfo)
    {
        if (Android_Utils.NO_TRACKING) { return; }

        handleEvent(the_type, eventName.toString(), eventInfo);

        getTrackingImp(the_type).track(eventName.toString(), eventInfo);
    }

    private static void _logEvent(int the_type, String eventName, Map<String, Object> eventInfo)
    {
        if (Android_Utils.NO_TRACKING) { return; }

        // handleEvent writes into the caller's map, so the values it adds reach track only when
        // the caller passed a non-null map.
        handleEvent(the_type, eventName, eventInfo);

        getTrackingImp(the_type).track(eventName, eventInfo);
    }

    /**
     * Swapping in a new map on null affects only this method, so values added for a null payload
     * are discarded. Every branch keys on the event-name string, so the EEvent and String paths
     * behave the same way for the same name.
     */
    private static void handleEvent(int the_type, String the_event_name, Map<String, Object> the_event_data)
    {
        if (the_event_data == null)
            the_event_data = new HashMap<>();

        if (the_event_name.equals(emulation_boot))
        {
            // Stops the startup timer and attaches its reading under the timer's own name, so
            // "emu_boot" reports the time since startup.
            long start_play_time_sec = Android_Utils.stopTimer(Android_Utils.TimerName.SEC_SINCE_STARTUP);
            the_event_data.put(Android_Utils.TimerName.SEC_SINCE_STARTUP.toString(), start_play_time_sec);
        }else if (the_event_name.equals(pausemenu_start))
        {
            // The pause_start and pause_duration events must arrive in that order, because
            // pause_duration reads the timer started here.
            Android_Utils.startTimer(Android_Utils.TimerName.PAUSE_DURATION);
        }else if (the_event_name.equals(pausemenu_end))
        {
            long duration = Android_Utils.stopTimer(Android_Utils.TimerName.PAUSE_DURATION);
            the_event_data.put(Android_Utils.TimerName.PAUSE_DURATION.toString(), duration);
        }else if (the_event_name.equals(session_length))
        {
            long length = Android_Utils.stopTimer(Android_Utils.TimerName.SESSION_LENGTH);
            the_event_data.put(Android_Utils.TimerName.SESSION_LENGTH.toString(), length);
        }else if(the_event_name.equals(IAP_purchase)){
            // Revenue and currency keys are named by each back-end through getStringTrack. The
            // "sku" entry is cast to String, so a non-string sku throws ClassCastException.
            the_event_data.put(getTrackingImp(the_type).getStringTrack("REVENUE"), Android_IAB.getNumberIAP((String)the_event_data.get("sku")));
            the_event_data.put(getTrackingImp(the_type).getStringTrack("CURRENCY"), Android_IAB.getCurrencyIAP());
        }
    }

}

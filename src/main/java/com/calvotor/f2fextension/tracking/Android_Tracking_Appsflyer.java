/*
 * Sends analytics events and install attribution to AppsFlyer and, when an AppCenter id is given,
 * starts AppCenter analytics and crash reporting and hands the native minidump directory to native
 * code. onCreate in the base class fills the shared application and context that init, startTrack,
 * stopTrack and track pass to AppsFlyer, so it has to run first; startTrack and stopTrack then
 * switch AppsFlyer tracking and crash reporting on and off. track forwards named events with
 * optional values, and getStringTrack turns the base class's REVENUE and CURRENCY keys into
 * AppsFlyer parameter names.
 */
package com.calvotor.f2fextension.tracking;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerTrackingRequestListener;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.util.Map;

public class Android_Tracking_Appsflyer extends Android_Tracking_Interface
{
    static final String TAG = "Android_Tracking";
    private String  m_ID_Appsflyer = "";
    private String  m_ID_AppCenter = "";

    /**
     * Each call returns a new instance, so per-instance state such as the crash-setup flag is not
     * shared between instances.
     */
    static public Android_Tracking_Interface create()
    {
        return new Android_Tracking_Appsflyer();
    }

    @Override
    public void init(String ID_Appsflyer, String ID_AppCenter)
    {
        super.init(ID_Appsflyer, ID_AppCenter);

        m_ID_Appsflyer = ID_Appsflyer;
        m_ID_AppCenter = ID_AppCenter;

        // Device tracking is turned off only when anonymous tracking is enabled and the age check
        // fails; with enough age, or with anonymous tracking off, it stays on.
        if(Android_Tracking.isAnonymousTrackingEnable())
        {
            if(Android_Age.isEnoughAge())
            {
                AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
            }
            else
            {
                AppsFlyerLib.getInstance().setDeviceTrackingDisabled(true);
            }
        }
        else
        {
            AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
        }

        // applicationContext comes from onCreate in the base class, so onCreate must run before
        // init for AppsFlyer to get a context.
        AppsFlyerLib.getInstance().init(m_ID_Appsflyer, new AppsFlyerConversionListener()
        {
            // The conversion and attribution callbacks only log each key and value; nothing is
            // stored or passed to native code.
            public void onConversionDataSuccess(Map<String, Object> dataConversion)
            {
                for (String attrName : dataConversion.keySet())
                {
                    Log.d(TAG, "attribute: " + attrName + " = " + dataConversion.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage)
            {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData)
            {
                for (String attrName : attributionData.keySet())
                {
                    Log.d( TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage)
            {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        }, applicationContext);

        String sGooglePlayAppId = Android_Utils.ADS_ID(ADS_ID.ID_APP);
        // The Play app id is passed to AppsFlyer only when it is non-empty; an empty id leaves it
        // unset.
        if (!sGooglePlayAppId.isEmpty())
        {
            AppsFlyerLib.getInstance().setAppId(sGooglePlayAppId);
        }

        // Crash reporting is set up at most once per instance: it is skipped when no AppCenter id
        // is given, and the flag set at the end stops a repeated init from registering the
        // listener and starting AppCenter again.
        if (!m_ID_AppCenter.isEmpty() && !m_inited_track_crash) {
            // Every report is processed and sent without waiting for user confirmation, and none
            // carries attachments.
            Crashes.setListener(new CrashesListener() {
                @Override
                public boolean shouldProcess(ErrorReport errorReport) {
                    Log.v(TAG, "Crashes shouldProcess : " + errorReport.toString());
                    return true;
                }

                @Override
                public boolean shouldAwaitUserConfirmation() {
                    Log.v(TAG, "Crashes shouldAwaitUserConfirmation ");
                    return false;
                }

                @Override
                public void onBeforeSending(ErrorReport errorReport) {
                }

                @Override
                public void onSendingSucceeded(ErrorReport errorReport) {
                }

                @Override
                public void onSendingFailed(ErrorReport errorReport, Exception e) {
                }

                @Override
                public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport errorReport) {
                    return null;
                }
            });
            AppCenter.start(Android_Utils.getActivity().getApplication(), m_ID_AppCenter, Analytics.class, Crashes.class);

            // The minidump path arrives asynchronously; native crash capture is hooked up only if
            // AppCenter returns a non-null directory.
            Crashes.getMinidumpDirectory().thenAccept(new AppCenterConsumer<String>() {
                @Override
                public void accept(String minidumpDirectory) {
                    if (minidumpDirectory != null) {
                        F2FAndroidJNI.setupNativeCrashesListener(minidumpDirectory);
                    }
                }
            });
            m_inited_track_crash = true;
        }

        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    @Override
    public void onCreate(Activity act, Application app)
    {
        super.onCreate(act, app);
    }

    @Override
    public String getDeviceTrackingID()
    {
        // Needs the application saved by onCreate; before that it logs an error and returns an
        // empty string.
        if(application != null)
            return AppsFlyerLib.getInstance().getAppsFlyerUID(application.getApplicationContext());

        Log.e(TAG, "Cannot retrieve device UUID");
        return "";
    }

    @Override
    public void startTrack()
    {
        super.startTrack();

        AppsFlyerLib.getInstance().startTracking(application, m_ID_Appsflyer, new AppsFlyerTrackingRequestListener() {
            @Override
            public void onTrackingRequestSuccess()
            {
                Log.v(TAG, "AppsFlyerLib.getInstance() startTracking : onTrackingRequestSuccess");
            }

            @Override
            public void onTrackingRequestFailure(String err)
            {
                Log.v(TAG, "AppsFlyerLib.getInstance() startTracking : onTrackingRequestFailure " + err);
            }
        });

        // Crashes is toggled only when init set it up, since AppCenter was not started otherwise.
        if(m_inited_track_crash)
        {
            Crashes.setEnabled(true);
        }
    }

    @Override
    public void stopTrack(int typeStop)
    {
        super.stopTrack(typeStop);
        // A typeStop of 1 passes true to stopTracking; every other value passes false.
        if(typeStop == 1)
        {
            AppsFlyerLib.getInstance().stopTracking(true, applicationContext);
        }
        else
        {
            AppsFlyerLib.getInstance().stopTracking(false, applicationContext);
        }

        if(m_inited_track_crash)
        {
            Crashes.setEnabled(false);
        }
    }

    @Override
    public void printVerionWithTag(String tag)
    {
        super.printVerionWithTag(tag);

        Log.v(tag, "Appflyer sdk version :" + AppsFlyerLib.getInstance().getSdkVersion());
        Log.v(tag, "AppCenter sdk version :" + AppCenter.getSdkVersion());
    }

    @Override
    public void track(String eventName, Map<String, Object> eventValue)
    {
        super.track(eventName, eventValue);

        // An empty value map is sent as null, so AppsFlyer receives either null or a non-empty
        // map.
        if(eventValue == null || eventValue.isEmpty())
            AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName, null);
        else
            AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName, eventValue);
    }

    @Override
    public String getStringTrack(String type)
    {
        // Maps the base-class keys to AppsFlyer parameter names; any other key gives an empty
        // string.
        if (type.equals(REVENUE))
            return "af_revenue";
        if (type.equals(CURRENCY))
            return "af_currency";
        return "";
    }

    @Override
    public void logException(Exception e)
    {

    }

    /**
     * Set by init after AppCenter crash setup and read by startTrack and stopTrack.
     */
    private boolean m_inited_track_crash = false;
}

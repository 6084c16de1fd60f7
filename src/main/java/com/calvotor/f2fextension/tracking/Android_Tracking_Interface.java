/*
 * Defines the tracking backend as a class whose methods do nothing or return empty strings, so a
 * subclass overrides only what its service supports. onCreate saves the application and its
 * context in static fields shared by every instance and subclass.
 */
package com.calvotor.f2fextension.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class Android_Tracking_Interface
{
    /**
     * Keys passed to getStringTrack; this base class maps every key to an empty string.
     */
    public static final String REVENUE  = "REVENUE";
    public static final String CURRENCY = "CURRENCY";

    static final String TAG = "Android_Tracking_Interface";

    /**
     * Static, so any instance's onCreate sets them for every tracker; they stay null until then.
     */
    protected static Application      application;
    protected static Context          applicationContext;

    public void init(String ID_Appsflyer, String ID_AppCenter)
    {

    }

    public void onCreate(Activity act, Application app)
    {
        application = app;
        applicationContext = app.getApplicationContext();
    }

    public String getDeviceTrackingID()
    {
        return "";
    }

    public void startTrack()
    {

    }

    public void stopTrack(int typeStop)
    {

    }

    public void printVerionWithTag(String tag)
    {

    }

    public void track(String eventName, Map<String, Object> eventValue)
    {

    }

    public String getStringTrack(String type)
    {
        return "";
    }

    public void logException(Exception e)
    {

    }
}

package com.calvotor.ptxpromo;

import android.app.Activity;
import android.graphics.Point;

/**
 * Settings handed to PTXPromo.Initialize. Fields are public and set by the caller before
 * Initialize; only the ones read without a prior assignment have defaults.
 */
public class PTXConfiguration {
    /** Activity used for popups, the UI thread and the private storage folders */
    public Activity Context;
    /** Key looked up in the PressToPlayString dictionary, e.g. "fr"; falls back to "default" */
    public String LanguageId;
    /** Top-level JSON property holding the version router */
    public String RouterPropertyName;
    /** Compared against the router's version keys */
    public Version AppVersion;
    public boolean DevelopmentMode;
    public boolean DebugOutput;
    /** When true, a metadata file with SystemEnabled false fails the load */
    public boolean CheckSystem;
    /** Gravity passed to PopupWindow.showAtLocation for the launch button */
    public int gravityButton;
    /** Launch button size in dp */
    public Point GridButtonSize;
    /** Overrides the default metadata URL when not empty; never null since isEmpty() is called on it */
    public String gridServerURL = "";
    /** Offset passed to PopupWindow.showAtLocation with gravityButton */
    public Point locationButton = new Point(0, 0);
    /** Corner bits for the button inside its layout: PTXPromo.LEFT, RIGHT, TOP, BOTTOM */
    public int GridButtonPosition;
}

package com.microsoft.appcenter.analytics;

/**
 * STAND-IN for App Center's analytics service: the app only names it to AppCenter.start, which keeps
 * the name.
 */
public class Analytics {
}

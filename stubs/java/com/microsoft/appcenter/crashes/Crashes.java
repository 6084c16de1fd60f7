package com.microsoft.appcenter.crashes;

import android.app.Application;

import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.utils.async.AppCenterFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for App Center's crash reporting (no server is reached). The engine writes native crash
 * dumps into the minidump directory; when App Center starts, each dump an earlier run left becomes a
 * report that goes through the app's listener and, unless it holds it back, lands in sent.
 */
public class Crashes {
    public static final List<ErrorReport> sent = new ArrayList<>();
    public static boolean enabled = true;
    private static CrashesListener listener;
    private static File minidumpDirectory;

    public static void setListener(CrashesListener crashesListener) {
        listener = crashesListener;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /** Null until App Center has started crash reporting. */
    public static AppCenterFuture<String> getMinidumpDirectory() {
        return new AppCenterFuture<>(minidumpDirectory == null ? null : minidumpDirectory.getPath());
    }

    /** Called by AppCenter.start. */
    public static void start(Application application) {
        minidumpDirectory = new File(application.getFilesDir(), "minidump");
        minidumpDirectory.mkdirs();
        File[] dumps = minidumpDirectory.listFiles();
        for (int i = 0; enabled && dumps != null && i < dumps.length; i++) {
            ErrorReport report = new ErrorReport(dumps[i]);
            if (listener != null && !listener.shouldProcess(report)) {
                dumps[i].delete();
                continue;
            }
            if (listener != null && listener.shouldAwaitUserConfirmation())
                continue;
            if (listener != null) {
                listener.getErrorAttachments(report);
                listener.onBeforeSending(report);
            }
            sent.add(report);
            dumps[i].delete();
            if (listener != null)
                listener.onSendingSucceeded(report);
        }
    }
}

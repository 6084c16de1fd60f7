package com.microsoft.appcenter.crashes.model;

import java.io.File;
import java.util.Date;

/**
 * STAND-IN for App Center's crash report: a crash dump left by an earlier run, and its time.
 */
public class ErrorReport {
    private final String dumpName;
    private final Date crashTime;

    public ErrorReport(File dump) {
        dumpName = dump.getName();
        crashTime = new Date(dump.lastModified());
    }

    @Override
    public String toString() {
        return "ErrorReport " + dumpName + " at " + crashTime;
    }
}

/*
 * Crashes consults these callbacks for each dump left by an earlier run, but ignores the returned
 * attachments and never calls onSendingFailed.
 */
package com.microsoft.appcenter.crashes;

import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

/**
 * STAND-IN for App Center's crash listener (see Crashes).
 */
public interface CrashesListener {
    boolean shouldProcess(ErrorReport report);

    boolean shouldAwaitUserConfirmation();

    Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report);

    void onBeforeSending(ErrorReport report);

    void onSendingSucceeded(ErrorReport report);

    void onSendingFailed(ErrorReport report, Exception e);
}

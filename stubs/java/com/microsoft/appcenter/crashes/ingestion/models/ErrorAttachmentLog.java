package com.microsoft.appcenter.crashes.ingestion.models;

/**
 * STAND-IN for an attachment to an App Center crash report; the app attaches none.
 */
public class ErrorAttachmentLog {
}

package com.microsoft.appcenter.utils.async;

/**
 * STAND-IN for App Center's callback of an asynchronous result (see AppCenterFuture).
 */
public interface AppCenterConsumer<T> {
    void accept(T value);
}

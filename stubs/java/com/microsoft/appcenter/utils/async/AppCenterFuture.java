package com.microsoft.appcenter.utils.async;

import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for App Center's asynchronous result: the consumer gets the value on the main thread,
 * after the caller has gone on.
 */
public class AppCenterFuture<T> {
    private final T value;

    public AppCenterFuture(T value) {
        this.value = value;
    }

    public void thenAccept(final AppCenterConsumer<T> consumer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                consumer.accept(value);
            }
        });
    }
}

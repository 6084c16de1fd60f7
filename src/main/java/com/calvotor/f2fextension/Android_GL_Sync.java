package com.calvotor.f2fextension;

/**
 * Frame pacing for the GL thread: sync(fps) once per frame sleeps away what is left of the frame's
 * time slot, so frames come no faster than fps a second.
 */
public class Android_GL_Sync {
    private static long mNextFrameNanos = 0;

    public static void sync(int fps) {
        if (fps <= 0)
            return;
        long frame = 1000000000L / fps;
        long now = System.nanoTime();
        // A late frame (or the first one) starts a new schedule instead of rushing to catch up.
        if (mNextFrameNanos <= now) {
            mNextFrameNanos = now + frame;
            return;
        }
        long wait = mNextFrameNanos - now;
        try {
            Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mNextFrameNanos += frame;
    }
}

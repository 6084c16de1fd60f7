package com.bda.controller;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the MOGA gamepad client (a device that is absent here). It answers from the state
 * in its public fields, which start as "not connected"; a check connects it by setting them.
 */
public class Controller {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int STATE_CONNECTION = 1;
    public static final int STATE_CURRENT_PRODUCT_VERSION = 4;

    public int connection = 0;
    public int productVersion = 0;
    public final float[] axes = new float[2];
    public final Set<Integer> pressedKeys = new HashSet<>();

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    public boolean init() { return true; }
    public void exit() {}
    public void onPause() {}
    public void onResume() {}

    public int getState(int state) {
        if (state == STATE_CONNECTION)
            return connection;
        if (state == STATE_CURRENT_PRODUCT_VERSION)
            return productVersion;
        return 0;
    }

    public float getAxisValue(int axis) {
        return axis < axes.length ? axes[axis] : 0f;
    }

    public int getKeyCode(int keyCode) {
        return pressedKeys.contains(keyCode) ? ACTION_DOWN : ACTION_UP;
    }
}

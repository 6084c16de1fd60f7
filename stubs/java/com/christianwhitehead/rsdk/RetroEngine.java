package com.christianwhitehead.rsdk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the game engine, whose native library is not part of this project. It does no game
 * work: it keeps what the Java side tells it (key slots, touches, sizes, paths, modes) and counts
 * the calls that drive it, so a run or a check can read what reached the engine.
 */
public class RetroEngine {
    public static boolean audioCreated = false;
    public static RetroEngineOnline onlineModule = null;

    // what the engine has been told
    public static int startups, shutdowns, audioQueuesCreated, audioStarts, audioStops, envBinds, mainLoops;
    public static boolean lastReInit;
    public static RetroEngineOnline boundModule;
    public static String apkDirectory, saveFileName, versionNumber;
    public static long assetOffset, assetLength;
    public static int screenWidth, screenHeight, language = -1, deviceType, bitDepth = 16, gameMode, matchCode;
    public static int onlineCapabilities;
    public static final int[] keys = new int[8];
    public static final Map<Integer, Integer> globals = new HashMap<>();
    public static final Map<Integer, float[]> touches = new LinkedHashMap<>();
    /** What checkFocusChange answers: 1 pause a VS session, 2 stop online play, 0 nothing. */
    public static int focusChangeStatus = 0;

    public static void startup(boolean reInit) { startups++; lastReInit = reInit; }
    public static void shutdown() { shutdowns++; }
    public static void createAudioBufferQueue() { audioQueuesCreated++; }
    public static void startAudioBufferQueue() { audioStarts++; }
    public static void stopAudioBufferQueue() { audioStops++; }
    public static void bindJavaENV() { envBinds++; }
    public static void processMainLoop() { mainLoops++; }
    public static void bindJavaObject2JNI(RetroEngineOnline module) { boundModule = module; }

    public static void setAPKDirectory(String dir, long offset, long length) {
        apkDirectory = dir;
        assetOffset = offset;
        assetLength = length;
    }

    public static void setSaveFileName(String name) { saveFileName = name; }
    public static void setScreenDimensions(int width, int height) { screenWidth = width; screenHeight = height; }
    public static void setVersionNumber(String version) { versionNumber = version; }
    public static void setGameLanguage(int lang) { language = lang; }
    public static void setGameDeviceType(int type) { deviceType = type; }
    public static void setBitDepth(int depth) { bitDepth = depth; }
    public static void setGlobalVariable(int id, int value) { globals.put(id, value); }
    public static void setKeyData(int slot, int value) { keys[slot] = value; }
    public static void addTouch(float x, float y, int id) { touches.put(id, new float[] {x, y}); }

    public static void updateTouch(float x, float y, int id) {
        if (touches.containsKey(id))
            touches.put(id, new float[] {x, y});
    }

    public static void removeTouch(int id) { touches.remove(id); }
    public static void clearTouchData() { touches.clear(); }
    public static void setGameMode(int mode) { gameMode = mode; }
    public static void receive2PVSMatchCode(int code) { matchCode = code; }
    public static void setOnlineCapabilities(int capabilities) { onlineCapabilities = capabilities; }
    public static int getOnlineCapabilities() { return onlineCapabilities; }
    public static int checkFocusChange() { return focusChangeStatus; }
}

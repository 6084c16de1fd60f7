package com.calvotor;

/**
 * Result codes of the extension's calls; compared with == and returned by the natives
 * showBanner/hideBanner.
 */
public enum RESULT {
    S_OK,
    S_FAILED,
    S_ERROR,
    S_NULL_POINTER,
    S_NOT_EXIST,
    S_NOT_INITED,
    S_INITED,
    S_EMPTY,
    S_PAUSE
}

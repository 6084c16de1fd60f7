package com.google.android.gms.games;

/**
 * STAND-IN for the Play Games events client (see Games); the game sends no events through it.
 */
public class EventsClient {
    EventsClient() {
    }
}

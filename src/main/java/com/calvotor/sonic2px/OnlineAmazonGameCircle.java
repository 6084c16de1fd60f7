/*
 * Online backend that only keeps the activity and sets its onlineType to ONLINE_GAME_CIRCLE; all
 * other behaviour comes from RetroEngineOnline.
 */
package com.calvotor.sonic2px;

import com.christianwhitehead.rsdk.RetroEngineOnline;

public class OnlineAmazonGameCircle extends RetroEngineOnline {
    Sonic2Activity activityRef;
    public OnlineAmazonGameCircle(Sonic2Activity aRef) {
        super();
        activityRef=aRef;
        aRef.onlineType=Sonic2Activity.ONLINE_GAME_CIRCLE;
    }
}

/*
 * Entry activity that shows a StartApp ad, hands control to Sonic2Activity and then finishes
 * itself. It first records Sonic2Activity as the game class for Android_F2F. It then either starts
 * a new game activity or brings the existing one to the front, depending on whether
 * Sonic2Activity.activityRef is set.
 */
package com.calvotor.sonic2px;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;
import com.calvotor.f2fextension.Android_F2F;
import com.startapp.sdk.adsbase.StartAppAd;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onPause() {
        super.onPause();
        // An ad is also requested each time this activity pauses, which happens as it hands off to
        // the game.
        StartAppAd.showAd(this);
    }

    public static void safedk_MainActivity_startActivity(MainActivity activity,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/calvotor/sonic2px/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppAd.showAd(this);
        Android_F2F.gameActivityClass = Sonic2Activity.class;
        // A null static reference means no game activity exists yet, so a new one starts with no
        // transition animation. Otherwise REORDER_TO_FRONT brings the existing instance forward
        // instead of stacking a second one.
        if (Sonic2Activity.activityRef==null) {
            safedk_MainActivity_startActivity(this, new Intent(this, Sonic2Activity.class));
            overridePendingTransition(0, 0);
            finish();
        }else{
            Intent intent= new Intent(this,Sonic2Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            safedk_MainActivity_startActivity(this, intent);
            finish();
        }
    }
}

/*
 * Runs the native engine from the GL render thread. When a surface is created, it checks for one
 * device model and starts the engine and its audio queue. Each frame then reads controller input,
 * binds the Java environment, runs one engine loop step and paces the thread with
 * Android_GL_Sync.sync(60). On that device it also updates engine global 8 from keyboard
 * visibility every 32 frames.
 */
package com.calvotor.sonic2px;

import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.christianwhitehead.rsdk.RetroEngine;
import com.calvotor.f2fextension.Android_GL_Sync;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Sonic2Renderer implements GLSurfaceView.Renderer {
  boolean xperiaPlayDevice = false;
  boolean mHaveInitEngine  = false;
  int     keyCheckTime     = 0;

  Sonic2Activity activityRef;

  long prevTime = 0, nextTime = 0;
  
  public Sonic2Renderer(Sonic2Activity activity) { activityRef = activity; }

  public void CheckKeyboardVisibility() {
    // Global 8 is set to 1 while the navigation keys are exposed and to 0 otherwise.
    if (activityRef.getResources().getConfiguration().navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) {
      RetroEngine.setGlobalVariable(8, 0x01);
    }
    else {
      RetroEngine.setGlobalVariable(8, 0x00);
    }
  }

  public void InitRetroEngine()
  {
    // Captured before the flag is set, so the first surface passes false to startup and any later
    // recreated surface passes true.
    boolean reInit = mHaveInitEngine;

    mHaveInitEngine = true;

    // The audio buffer queue is created only once per process, through the static flag, while
    // startup and starting the queue run on every init.
    if (!RetroEngine.audioCreated) {
      RetroEngine.startup(reInit);
      RetroEngine.createAudioBufferQueue();
      RetroEngine.audioCreated = true;
    }
    else {
      RetroEngine.startup(reInit);
    }

    RetroEngine.startAudioBufferQueue();
  }
  
  @Override
  public void onDrawFrame(GL10 gl) {
    if (xperiaPlayDevice) {
      if (keyCheckTime == 0)
        CheckKeyboardVisibility();

      keyCheckTime++;
      // The mask keeps the counter in 0..31, so 31 + 1 = 32 wraps to 0 and the check runs once
      // every 32 frames.
      keyCheckTime &= 0x1F;
    }

    // read controller input
    activityRef.ReadPowerAController();
    RetroEngine.bindJavaENV();
    RetroEngine.processMainLoop();

    Android_GL_Sync.sync(60);
  }
  
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    // Portrait sizes are ignored, so the engine keeps the last landscape dimensions it was given.
    if (width > height)
      RetroEngine.setScreenDimensions(width, height);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    xperiaPlayDevice = Build.MANUFACTURER.contains("Sony Ericsson") && (Build.MODEL.contains("R800") || Build.MODEL.contains("Z1i"));

    this.InitRetroEngine();
  }
}

/*
 * Sets up the engine before rendering starts. It passes the engine the APK path with the offset
 * and length of the packed data asset, the internal save file path and the starting window size.
 * It then attaches the renderer, which starts the engine on the GL thread, and moves an old save
 * into internal storage if storage permissions are granted. Pause and resume stop and restart the
 * audio queue together with the GL thread.
 */
package com.calvotor.sonic2px;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import com.christianwhitehead.rsdk.RetroEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Sonic2View extends GLSurfaceView {
  public Sonic2Renderer mRenderer;
  
  public Sonic2View(Context context, Point windowDimensions, Sonic2Activity activityRef) {
    super(context);

    // Runs before setRenderer so that the APK and save paths are already set when the GL thread's
    // onSurfaceCreated calls RetroEngine.startup.
    SetupAPKPackage(context);

    RetroEngine.setScreenDimensions(windowDimensions.x, windowDimensions.y);

    // Set the Renderer for drawing on the GLSurfaceView
    mRenderer = new Sonic2Renderer(activityRef);
    setRenderer(mRenderer);

    if (activityRef.hasAllPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
      CopyOldSaveGame(context);
    }
  }

    public static void CopyOldSaveGame(Context context) {
        try {
            // The old save is looked for in a different package's directory on external storage.
            String pathOld = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.calvotor.sonic2.freetime/files/SGame.bin";
            File old_file = new File(pathOld);
            // Nothing to move, so the internal save is left untouched.
            if (!old_file.exists()) {
                return;
            }
            String pathNew = context.getFilesDir().getPath() + "/SGame.bin";
            File new_file = new File(pathNew);
            InputStream in = new FileInputStream(old_file);
            // Any save already in internal storage is overwritten by the old one.
            OutputStream out = new FileOutputStream(new_file);
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024]; int len; while ((len = in.read(buf)) != -1) { out.write(buf, 0, len); }
            in.close(); out.flush(); out.close();
            try {
                // The source is deleted only after the copy finished and both streams closed; an
                // IOException earlier skips straight to the outer catch and keeps the old file.
                new File(pathOld).delete();
                Log.e("tag", "CopyOldSaveGame: delete file game");
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
  }

  public void SetupAPKPackage(Context context) {
    PackageManager pm = context.getPackageManager();
    ApplicationInfo appInfo = null;
    long assetOffset = 0, assetLength = 0;

    try {
      appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // Without its own package info the app cannot find its APK, so construction fails.
      throw new RuntimeException("Unable to locate assets, aborting...");
    }

    AssetManager assManager = context.getAssets();
    try {
      // The descriptor points inside the APK file; its start offset and length let the engine read
      // the asset straight from appInfo.sourceDir.
      AssetFileDescriptor afd = assManager.openFd("Data.rsdk.xmf");
      assetOffset = afd.getStartOffset();
      assetLength = afd.getLength();
      afd.close();
    } catch (IOException e) {
      e.printStackTrace();
      // If the asset can't be opened, offset and length 0 are passed on rather than failing.
      assetOffset = assetLength = 0;
    }

    RetroEngine.setAPKDirectory(appInfo.sourceDir, assetOffset, assetLength);

    File externalFilePath = context.getFilesDir();

    Log.d("SONIC2@", "Save path:" + externalFilePath.getPath());
    // This is the same path CopyOldSaveGame writes to, so a moved save is the one the engine
    // loads.
    RetroEngine.setSaveFileName(externalFilePath.getPath() + "/SGame.bin");
  }

  @Override
  public void onPause() {
    super.onPause();
    // The queue exists only after the renderer's first InitRetroEngine, hence the guard here and
    // in onResume.
    if (RetroEngine.audioCreated)
      RetroEngine.stopAudioBufferQueue();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (RetroEngine.audioCreated)
      RetroEngine.startAudioBufferQueue();
  }
}

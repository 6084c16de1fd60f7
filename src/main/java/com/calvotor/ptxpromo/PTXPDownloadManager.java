/*
 * Downloads files over HTTP into app-private folders, one background task per local file name.
 * StartDownload records the name as pending and starts a DownloadAsyncTask. The task streams the
 * response into the cache directory, rejects bodies of 1024 bytes or less, and moves the file into
 * the named private folder. onPostExecute clears the pending name and then reports success or
 * failure to the listener. Initialize should run first so that the cached User-Agent is the
 * WebView one.
 */
package com.calvotor.ptxpromo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class PTXPDownloadManager {
    public static final String INCOMING_FOLDER = "grid_incoming";
    /**
     * Local file names of unfinished tasks: added in StartDownload, removed in onPostExecute on
     * the main thread.
     */
    private List<String> m_currentlyDownloading = new ArrayList<>();

    public void FinishDownload(String localFileName){
        if (m_currentlyDownloading.contains(localFileName))
        {
            m_currentlyDownloading.remove(localFileName);
        }
    }

    public void Initialize() {
        PTXPromo.DebugLog("PTXPDownloadManager : Initialize");
        CustomHttpUrlConnection.getUserAgent(PTXPromo.Config.Context);

        // getDir creates the folder if it is missing.
        PTXPromo.Config.Context.getDir(INCOMING_FOLDER, Context.MODE_PRIVATE);
    }

    /**
     * Deduplicates by local file name only: a second request for a pending name is dropped and its
     * listener is never called, even with a different URI.
     */
    public void StartDownload(String localFileName, String localDestinationName, String uri, boolean deleteDuplicateBeforeMoving, DownloadAsyncTask.DownloadAsyncTaskListener listener){
        if (!m_currentlyDownloading.contains(localFileName))
        {
            m_currentlyDownloading.add(localFileName);
            (new DownloadAsyncTask(this, PTXPromo.Config.Context, localFileName, localDestinationName, uri, deleteDuplicateBeforeMoving, listener)).execute(new String[0]);
        }
    }

    public boolean hasPendingDownloads(){
        return m_currentlyDownloading.size() > 0;
    }

    public static class DownloadAsyncTask extends AsyncTask<String, Void, Boolean> {
        private final Context mContext;
        private final String mLocalFileName;
        private final String mLocalDestinationName;
        private final DownloadAsyncTaskListener mListener;
        private final String mUri;
        private final boolean mDeleteDuplicateBeforeMoving;

        private final PTXPDownloadManager mDownloadManager;

        public DownloadAsyncTask(PTXPDownloadManager downloadManager, Context context, String localFileName, String localDestinationName, String uri, boolean deleteDuplicateBeforeMoving, DownloadAsyncTaskListener listener){
            mDownloadManager = downloadManager;
            // The application context is kept so the task does not hold on to the calling
            // activity.
            mContext = context.getApplicationContext();
            mLocalFileName = localFileName;
            mLocalDestinationName = localDestinationName;
            mUri = uri;
            mDeleteDuplicateBeforeMoving = deleteDuplicateBeforeMoving;
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(String[] params) {
            boolean success = false;
            File destDir = mContext.getDir(mLocalDestinationName, Context.MODE_PRIVATE);
            File cacheDir = mContext.getCacheDir();
            BufferedInputStream in = null;
            FileOutputStream out = null;
            try{
                HttpURLConnection connection = CustomHttpUrlConnection.getHttpUrlConnection(mUri);
                in = new BufferedInputStream(connection.getInputStream());

                File destFile = new File(destDir, mLocalFileName);
                // Writing to the cache directory first means a partial download never replaces a
                // file in the destination folder.
                File cacheFile = new File(cacheDir, mLocalFileName);
                cacheFile.createNewFile();
                out = new FileOutputStream(cacheFile);
                Streams.copyContent(in, out);
                // a tiny response is treated as an error message from the server, not a real file
                if (cacheFile.length() <= 1024) {
                    PTXPromo.DebugLog(String.format("PTXPromoDownloadManager : Message from server: %s", PTXUtils.getAllText(cacheFile)));
                    // This early return leaves the small file in the cache directory; the finally
                    // block still closes both streams.
                    return Boolean.valueOf(false);
                }

                // Closing before the move makes sure all bytes are flushed; nulling both stops the
                // finally block from closing them again.
                Streams.closeStream(in);
                Streams.closeStream(out);
                in = null;
                out = null;
                if (mDeleteDuplicateBeforeMoving && destFile.exists())
                {
                    destFile.delete();
                }
                // Guava's move renames, or copies and then deletes, and throws if it cannot
                // complete.
                Files.move(cacheFile, destFile);
                success = true;
            } catch (Exception e){
                Log.e("PTXPromoDownloadManager", "PTXPromoDownloadManager : Exception error : " + e.getMessage());
                return Boolean.valueOf(false);
            } finally {
                Streams.closeStream(in);
                Streams.closeStream(out);
            }

            return Boolean.valueOf(success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cleared before the listener runs, so the listener can start the same download again.
            mDownloadManager.FinishDownload(mLocalFileName);
            if (mListener == null)
                return;
            // A null result counts as failure.
            if (success != null && success) {
                mListener.onSuccess(mLocalFileName, mLocalDestinationName, mUri);
            } else {
                mListener.onFailure(mLocalFileName, mLocalDestinationName, mUri);
            }

        }

        public interface DownloadAsyncTaskListener {
            void onFailure(String localFileName, String localDestinationName, String uri);

            void onSuccess(String localFileName, String localDestinationName, String uri);
        }
    }
}

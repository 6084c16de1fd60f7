/*
 * Keeps the app-private "grid" folder in step with the ad metadata. It fetches the settings file
 * into that folder, reads it back as text, binds downloaded image files to views, and prunes and
 * refills the image set. Initialise must run first, because every other method reads the context,
 * folder name and download manager it stores. VerifyAdResources lists the folder once, deletes
 * files no ad needs, then asks the download manager for each needed image that was not in that
 * listing.
 */
package com.calvotor.ptxpromo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PTXPResourceManager {

    /**
     * Folder name given to Context.getDir, which returns a private app directory for it; every
     * lookup here goes through getDir rather than building a path.
     */
    private final String DESTINATION_FOLDER = "grid";
    /**
     * The metadata file lives in the same folder as the images, so DeleteObsoleteAssets skips it
     * by name to keep pruning from removing it.
     */
    private final String META_FILE_NAME = "settings.json";

    private Context m_context;
    private String m_localFolder = "";

    private PTXPDownloadManager m_downloadManager;


    //========================================================
    //========================================================
    private void DeleteObsoleteAssets(List<String> _assetsCache, List<String> _requiredAssets) {

        // Names are compared exactly; any cached file other than the settings file whose name is
        // not a required icon or fullscreen name is deleted, and the result of delete is not
        // checked, so a file that could not be removed simply stays.
        for (int i = 0; i < _assetsCache.size(); i++) {

            //Skip settings.json
            if(0 == _assetsCache.get(i).compareTo(META_FILE_NAME)){

                continue;
            }

            if(!_requiredAssets.contains(_assetsCache.get(i))){
                // Delete it
                File file = new File(m_context.getDir(m_localFolder, Context.MODE_PRIVATE), _assetsCache.get(i));
                file.delete();

            }
        }
    }
    //========================================================
    //========================================================
    private void DownloadRequiredAssets(List<PTXPromoAd> _requiredAds, List<String> _assetsCache)
    {

        // Uses the folder listing taken before pruning, which still holds here because only files
        // outside the required list were deleted. Each ad can start up to two downloads, one per
        // texture, with no listener attached; if two ads share a missing file name, both
        // iterations request it.
        for (int i = 0; i < _requiredAds.size(); i++)
        {
            PTXPromoAd ad = _requiredAds.get(i);

            if(!_assetsCache.contains(ad.IconTexture.LocalFileName) ){
                m_downloadManager.StartDownload(ad.IconTexture.LocalFileName, m_localFolder, ad.IconTexture.URL,false,null);
            }

            if(!_assetsCache.contains(ad.FullscreenTexture.LocalFileName)){
                m_downloadManager.StartDownload(ad.FullscreenTexture.LocalFileName, m_localFolder, ad.FullscreenTexture.URL, false,null);
            }
        }
    }

    //========================================================
    //========================================================
    public void DownloadMetaData(String url, PTXPDownloadManager.DownloadAsyncTask.DownloadAsyncTaskListener listener) {

        // The metadata fetch passes true and the caller's listener, while texture downloads pass
        // false and null; the listener is how PTXPromo learns the file has arrived.
        m_downloadManager.StartDownload(META_FILE_NAME, m_localFolder, url, true, listener);
    }


    //========================================================
    //========================================================
    public void Initialise(PTXPDownloadManager _manager) {
        PTXPromo.DebugLog("PTXPResourceManager : Initialise");

        m_downloadManager = _manager;

        //0 to store the folder as private to this application
        m_localFolder = DESTINATION_FOLDER;
        // Reads the context from PTXPromo.Config, so Config must already be set when this runs.
        m_context = PTXPromo.Config.Context;
        // getDir creates the folder if it does not exist yet, so later reads and listings find it;
        // the returned File is not needed here.
        m_context.getDir(m_localFolder, Context.MODE_PRIVATE );


        this.iconImagePool = new HashMap<Object, Bitmap>(3);
        this.mainImagePool = new HashMap<Object, Bitmap>(3);
    }


    //========================================================
    //========================================================
    public String RequestMetaData() {
        // Returns the whole settings file as one string, or null when the file is absent or
        // reading it throws; PTXPromo treats null or empty as a failed response.
        String rtnStr = null;
        File filePath = null;
        try {
            filePath = m_context.getDir(m_localFolder, Context.MODE_PRIVATE);
            File file = new File(filePath, META_FILE_NAME);

            if( file.exists() ){

                rtnStr = PTXUtils.getAllText(file);
            }
        }
        catch (Exception error) {
            Log.e("PTXPResourceManager", "PTXPResourceManager Exception : " + error.getMessage());
        }

        return rtnStr;
    }

    //========================================================
    //========================================================
    public boolean RequestTexture(PTXPromoTexture _texture, ImageView img){
        boolean isExists = false;
        File filePath = null;
        try {
            filePath = m_context.getDir(m_localFolder, Context.MODE_PRIVATE);
            File file = new File(filePath, _texture.LocalFileName);

            // True only means the file exists and a Glide request was issued; Glide loads and
            // decodes asynchronously, so the image may appear later. False means the texture is
            // not on disk yet.
            if( file.exists() ){
                Glide.with(m_context).asBitmap().load(file).into(img);
                isExists = true;
            }
        }
        catch (Exception error) {
            Log.e("PTXPResourceManager", "PTXPResourceManager Exception : " + error.getMessage());
        }

        return isExists;
    }

    //========================================================
    //========================================================
    private HashMap<Object, Bitmap> iconImagePool;
    private HashMap<Object, Bitmap> mainImagePool;
    //========================================================
    //========================================================
    public void VerifyAdResources(List<PTXPromoAd> _requiredAds) {
        try {
            // List all the files that exist
            //0 to store the folder as private to this application
            File downLoadDir = m_context.getDir(m_localFolder, Context.MODE_PRIVATE );

            // Any exception while listing, pruning or starting downloads, including a null listing
            // from File.list, lands in the catch below, so the step can stop partway with some
            // files already deleted.
            List<String> assetsCache = new ArrayList<String>( Arrays.asList( downLoadDir.list()) );

            // For each of them check it is on the required list. If it isn't then delete it
            // If it is the list then it's been downloaded already.
            List<String> requiredAssets = new ArrayList<String>();
            // Both textures of each ad are required, e.g. two ads give four names; duplicates do
            // no harm because the list is only queried with contains.
            for (int i = 0; i < _requiredAds.size(); i++)
            {
                requiredAssets.add(_requiredAds.get(i).IconTexture.LocalFileName);
                requiredAssets.add(_requiredAds.get(i).FullscreenTexture.LocalFileName);
            }

            DeleteObsoleteAssets(assetsCache, requiredAssets);

            //==download file====
            DownloadRequiredAssets(_requiredAds,assetsCache);

        } catch (Exception error) {
            Log.e("PTXPResourceManager", "PTXPResourceManager Exception : " + error.getMessage());
        }
    }
}

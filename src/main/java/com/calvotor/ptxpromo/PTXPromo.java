/*
 * Static entry point for the promo grid. Initialize stores the configuration, picks the metadata
 * address, builds the launch button plus the download and resource managers, and immediately
 * starts a server sync. The sync downloads the settings file; the shared listener then parses it,
 * prunes and refills the image folder, records the load state and notifies the registered
 * listener. The button and grid methods check mAdsLoadedState and do nothing, or return false,
 * until it equals ADS_LOAD_SUCCEED. All state is static, so there is one grid per process and
 * Initialize must come before other calls.
 */
package com.calvotor.ptxpromo;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.common.base.Strings;

public class PTXPromo {

    public static final int ADS_LOAD_NOT_RUN = -1;
    public static final int ADS_LOAD_FAILED = -1;
    public static final int ADS_LOAD_SUCCEED = 0;
    public static final int ADS_LOAD_RESPOND_FAILED = -2;

    /** Debug */
    private static final String  TAG = "PTXPromo:";

    /** Launch button target corner position on the view */
    static public final int NONE = 0;
    /**
     * Each corner constant is a distinct bit, so two can be OR-ed together, e.g. TOP | RIGHT gives
     * 6.
     */
    static public final int LEFT = 1;
    static public final int RIGHT = 2;
    static public final int TOP = 4;
    static public final int BOTTOM = 8;

    /**
     * Member variables
     */
    private static GridLaunchButton mLaunchButton;
    private static String m_metadataURL;
    private static PTXPDownloadManager m_downloadManager;

    private static PTXPResourceManager m_resourceManager;

    private static PTXPromoMetaData MetaData;
    /**
     * Rewritten by downloadAsyncTaskListener on each sync; only its success path sets
     * ADS_LOAD_SUCCEED.
     */
    private static int mAdsLoadedState = ADS_LOAD_NOT_RUN;

    protected static GridPromoteEventListener mListener;

    /**
     * Assigned by Initialize and read directly by the resource manager and parser, so it must be
     * set before either is used.
     */
    public static PTXConfiguration Config;

    public static PTXPDownloadManager.DownloadAsyncTask.DownloadAsyncTaskListener downloadAsyncTaskListener = new PTXPDownloadManager.DownloadAsyncTask.DownloadAsyncTaskListener() {

        @Override
        public void onFailure(String _localFileName, String _localFolder, String _url ) {
            // Marks the load failed and reports false; MetaData from an earlier successful sync is
            // left in place.
            mAdsLoadedState = ADS_LOAD_FAILED;
            if(mListener != null) {
                mListener.onServerloadedResult(false);
            }
        }

        @Override
        public void onSuccess(String _localFileName, String _localFolder, String _url){

            // Proceeds only once the download manager reports nothing pending; otherwise this call
            // does nothing and the state stays as it was.
            if(!m_downloadManager.hasPendingDownloads()){

                String metaJson = m_resourceManager.RequestMetaData();

                if( Strings.isNullOrEmpty(metaJson) ){

                    // An absent or empty settings file, a parse failure and a disabled system all
                    // end in ADS_LOAD_RESPOND_FAILED, and the listener is not called on these
                    // paths.
                    mAdsLoadedState = ADS_LOAD_RESPOND_FAILED;
                    return;
                }

                MetaData = PTXPromoDataParser.ParseMetadata(metaJson);
                if(MetaData == null || ( Config.CheckSystem && !MetaData.IsSystemEnabled) ){
                    mAdsLoadedState = ADS_LOAD_RESPOND_FAILED;
                    PTXPromo.DebugLog("PTXPromo: System is disable!");
                    return;
                }

                // Texture downloads are only started here, before the state is set to success, so
                // success can be reported while images are still arriving and RequestTexture
                // returns false for them until then.
                m_resourceManager.VerifyAdResources(MetaData.allAds);

                mAdsLoadedState = ADS_LOAD_SUCCEED;
                if(mListener != null) {
                    mListener.onServerloadedResult(true);
                }
            }
        }
    };

    //========================================================
    //********************************************************
    /**
     * This is the Promote Grid Event Listener class.
     * This can be used to implement your delegates.
     *   Events like
     *        onButtonClick, onServerloadedResult, onButtonVisible, onGridPromotedVisible
     *   it contains executions to perform when a given event is fired.
     */
    public static interface GridPromoteEventListener {
        public void onButtonClick();
        public void onServerloadedResult(boolean isSucceed);
        public void onButtonVisible(boolean isVisible);
        public void onGridPromotedVisible(boolean isVisible);
    }

    //========================================================
        //========================================================
        public static void ServerSync() {
            // Each call downloads the settings file again and re-runs the listener flow above, so
            // calling it later refreshes the ads.
            m_resourceManager.DownloadMetaData(m_metadataURL,downloadAsyncTaskListener );
        }


        //========================================================
        //========================================================
        public static void Initialize(PTXConfiguration _appConfig, ViewGroup _parentLayout)
        {
            Config = _appConfig;

            if (_appConfig.DevelopmentMode)
            {
                m_metadataURL = "http://grid-dev.example:8080/info";
            }
            else
            {
                m_metadataURL = "https://grid.example/info";
            }
            // A non-empty gridServerURL overrides both defaults; the field must not be null, since
            // isEmpty is called on it.
            if (!_appConfig.gridServerURL.isEmpty())
                m_metadataURL = _appConfig.gridServerURL;

            // The resource manager must be initialised before ServerSync, because DownloadMetaData
            // uses its folder and download manager.
            mLaunchButton = new GridLaunchButton(_appConfig, _parentLayout);
            //===download manager===
            m_downloadManager = new PTXPDownloadManager();
            m_downloadManager.Initialize();
            m_resourceManager = new PTXPResourceManager();
            m_resourceManager.Initialise(m_downloadManager);

            PTXPromo.ServerSync();
        }

        //========================================================
        //========================================================
        public static void SetGridPromoteListener(GridPromoteEventListener _listener) {
            PTXPromo.mListener = _listener;
        }

        public static int getAdsLoadedState(){
            return mAdsLoadedState;
        }

        public static boolean RequestTexture(PTXPromoTexture _texture, ImageView img){
            return m_resourceManager.RequestTexture(_texture, img);
        }

        public static boolean SetGridButtonAvailable(boolean _isActive){
            if( mLaunchButton == null){
                return false;
            }

            // False when Initialize has not built the button; otherwise the button's own result is
            // passed through.
            return mLaunchButton.SetButtonAvailable(_isActive);
        }

        //********************************************************
        public static void ShowGridButton()
        {
            if (PTXPromo.getAdsLoadedState() != PTXPromo.ADS_LOAD_SUCCEED)
                return;

            // Shows the button only from the hidden state, handing it the parsed MetaData; in any
            // other state the call has no effect.
            if(mLaunchButton!=null && GetGridButtonState() == GridLaunchButton.STATE_HIDE) {
                mLaunchButton.ShowLaunchButton(MetaData);
            }
        }

        //********************************************************
        public static void HideGridButton()
        {
            if (PTXPromo.getAdsLoadedState() != PTXPromo.ADS_LOAD_SUCCEED)
                return;

            if(mLaunchButton!=null && GetGridButtonState() == GridLaunchButton.STATE_SHOW) {
                mLaunchButton.HideGridButton();
            }
        }

        //********************************************************
        public static boolean IsGridButtonShown() {
            if (PTXPromo.getAdsLoadedState() != PTXPromo.ADS_LOAD_SUCCEED)
                return false;

            if(mLaunchButton!=null)
                return mLaunchButton.IsGridButtonShown();
            return false;
        }

        //********************************************************
        public static int GetGridButtonState() {
            // Not gated on the load state; gives -1 when no button exists.
            if(mLaunchButton!=null) {
                return mLaunchButton.GetStateGridButton();
            }
            return -1;
        }
        //********************************************************
        public static boolean IsGridShown() {
            if (PTXPromo.getAdsLoadedState() != PTXPromo.ADS_LOAD_SUCCEED)
                return false;

            if(mLaunchButton!=null)
                return mLaunchButton.IsGridShown();
            return false;
        }

        //********************************************************
        public static void HideGrid() {
            if (PTXPromo.getAdsLoadedState() != PTXPromo.ADS_LOAD_SUCCEED)
                return;

            if(mLaunchButton!=null) {
                mLaunchButton.HideGrid();
            }
        }

        //********************************************************
        public static void RefreshGrid() {
            if (PTXPromo.getAdsLoadedState() != PTXPromo.ADS_LOAD_SUCCEED)
                return;

            if(mLaunchButton!=null) {
                mLaunchButton.refreshGrid();
            }
        }

        //========================================================
        //========================================================
        public static void DebugLog(String instructions) {
            // Reads Config, so calling it before Initialize has assigned Config throws
            // NullPointerException.
            if(Config.DebugOutput){
                Log.d(TAG, instructions);
            }
        }

    }

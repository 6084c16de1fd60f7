/*
 * Shows the legal and ad-consent dialogs for an Android app and reports every user choice to
 * native code through F2FAndroidJNI as a layout id plus a bit mask of DIALOG_ON_* flags.
 * onShowLegalDialog routes a dialog type to one of four builder methods. Each builder inflates its
 * layout once on the UI thread and then opens it through onOpenDialog. Button handlers close the
 * dialog with onCloseCurrentDialog before sending their event. Age, age range and region are read
 * lazily from native code and cached in fields until clearValue resets them. setLayout must run
 * before any dialog is shown, because every path uses the main layout it stores.
 */
package com.calvotor.f2fextension.legal;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotor.f2fextension.Android_Age;
import com.calvotor.f2fextension.Android_F2F;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;

/**
 * Only one dialog is tracked at a time, in m_current_menu_dialog. Both the popup-window mode and
 * the in-layout mode are chosen by Android_Utils.USE_POPUP_WINDOW on every open and close.
 */
public class Android_Age_Legal extends Android_Age
{

    /**
     * Factory that returns this class as the base Android_Age type.
     */
    public static Android_Age create()
    {
        return new Android_Age_Legal();
    }

    /**
     * Dialog layout ids. They select which cached view to show and are also the first argument of
     * every legalDialogEvent call, so native code sees 0 for the handle-data dialog and 3 for the
     * ad-type selection dialog.
     */
    private static final int IMPROVE_ADS_LAYOUT=1;
    private static final int IMPROVE_ADS_CONFIRM_LAYOUT=2;
    private static final int TYPE_ADS_SELECTION_LAYOUT=3;
    /**
     * HANDLE_DATA_LAYOUT is 0, so NOT_SET_LAYOUT (-1) is the only value that means no dialog.
     */
    private static final int HANDLE_DATA_LAYOUT=0;
    private static final int NOT_SET_LAYOUT=-1;

    /**
     * Single-bit event flags that handlers OR together into one mask. For example, CLICK_OK|HIDE
     * is 16|2 = 18, and SELECT_BEHAV|CLICK_OK|HIDE is 1024|16|2 = 1042.
     */
    private static final int DIALOG_NOT_SET = -1;
    /**
     * DIALOG_ON_SHOW and DIALOG_ON_VISIBLE also serve as the state argument of the ad dialog
     * builders. Either value picks which event is sent after opening.
     */
    private static final int DIALOG_ON_SHOW = 1<<0;
    private static final int DIALOG_ON_HIDE = 1<<1;
    private static final int DIALOG_ON_VISIBLE = 1<<2;
    private static final int DIALOG_ON_INVISIBLE = 1<<3;
    private static final int DIALOG_ON_CLICK_OK = 1<<4;
    private static final int DIALOG_ON_CLICK_CANCEL = 1<<5;
    private static final int DIALOG_ON_CLICK_BACK = 1<<6;
    private static final int DIALOG_ON_CLICK_TOU = 1<<7;
    private static final int DIALOG_ON_CLICK_PP = 1<<8;
    private static final int DIALOG_ON_SELECT_NON_BEHAV = 1<<9;
    private static final int DIALOG_ON_SELECT_BEHAV = 1<<10;

    static final String NAME_SAVE_COPPA_AGE = "F2F_SAVE_COPPA_AGE";
    static final String NAME_SAVE_USER_AGE = "F2F_SAVE_USER_AGE";

    /**
     * Values passed to getAgePoint, which forwards them unchanged to legalGetAgePointByDetermine.
     */
    public static final int AGE_DETERMINE_COPPA_AGE  = 0;
    public static final int AGE_DETERMINE_END_MIDDLE_AGE = 1;

    /**
     * -1 marks the age and age-range caches as not yet fetched. AGE_RANGE_NOT_SET shares this
     * value.
     */
    static final int AGE_NOT_SET = -1;
    /**
     * INTERNAL_isEnoughAge treats only 0 as too young, so any other cached range passes, including
     * -1.
     */
    public static final int AGE_RANGE_UNDER_AGE = 0;
    public static final int AGE_RANGE_MIDDLE_AGE = 1;
    public static final int AGE_RANGE_OVER_AGE = 2;
    public static final int AGE_RANGE_COUNT = 3;
    public static final int AGE_RANGE_NOT_SET = AGE_NOT_SET;

    /**
     * Takes the number 13, which the STATE_LEGAL_* sequence below skips.
     */
    public static final int CHECK_LEGAL_ONLINE = 13;


    /**
     * Takes the number 18, which the STATE_LEGAL_* sequence below also skips.
     */
    public static final int STATE_SELECT_ADS = 18;

    //--------------------------------------------------------------------------
    public static final int STATE_LEGAL_NONE = -1;

    /**
     * Legal flow step codes received as the first argument of legalCallBackState.
     */
    public static final int STATE_LEGAL_CHECK_AGE = 0;
    public static final int STATE_LEGAL_CHECK_REGION = 1;
    public static final int STATE_LEGAL_CHECK_LEGAL_JS_ONLINE = 2;
    public static final int STATE_LEGAL_CHECK_VERSION_ONLINE = 3;
    public static final int STATE_LEGAL_CHECK_VERION_COUNTRY = 4;
    public static final int STATE_LEGAL_CHECK_VERSION_LEGAL = 5;
    public static final int STATE_LEGAL_CHECK_COUNTRY_ONLINE = 6;
    public static final int STATE_LEGAL_CHECK_COUNTRY_FILE_OFFLINE = 7;
    public static final int STATE_LEGAL_CHECK_COUNTRY_TYPE = 8;
    public static final int STATE_LEGAL_CHECK_COPPA_AGE = 9;
    public static final int STATE_LEGAL_CHECK_MIDDLE_AGE = 10;
    public static final int STATE_LEGAL_SET_COPPA_AGE = 11;
    public static final int STATE_LEGAL_SET_MIDDLE_AGE = 12;
    public static final int STATE_LEGAL_STATE_IN_POPUP_HANDLE = 14;
    public static final int STATE_LEGAL_STATE_IN_POPUP_IMPROVE_EXP = 15;
    public static final int STATE_LEGAL_STATE_IN_POPUP_CHOOSE_TYPE_ADS = 16;
    public static final int STATE_LEGAL_STATE_IN_POPUP_CONFIRM_ADS = 17;
    /**
     * Step 19 with result STATE_RESULT_LEGAL_COMPLETED is the one pair that legalCallBackState and
     * isCompleteALlState check for.
     */
    public static final int STATE_LEGAL_COMPLETE_ALL_STATE = 19;
    /**
     * One past the highest step code, 19.
     */
    public static final int STATE_LEGAL_COMPLETE_ALL_COUNT = 20;


    //RESULT
    public static final int STATE_RESULT_LEGAL_COMPLETED = 0;
    /**
     * Result codes received as the second argument of legalCallBackState. The code 0 means
     * completed.
     */
    public static final int STATE_RESULT_LEGAL_FAILED = 1;
    public static final int STATE_RESULT_LEGAL_IN_PROCESS = 2;
    public static final int STATE_RESULT_LEGAL_CLOSE = 3;
    public static final int STATE_RESULT_LEGAL_NOT_SET = 4;
    public static final int STATE_RESULT_LEGAL_CHANGE = 5;
    public static final int STATE_RESULT_LEGAL_NOT_CHANGE = 6;
    public static final int STATE_RESULT_LEGAL_APPEAR = 7;
    public static final int STATE_RESULT_LEGAL_HIDE= 8;
    public static final int STATE_RESULT_LEGAL_VISIBLE= 9;
    public static final int STATE_RESULT_LEGAL_INVISIBLE= 10;
    public static final int STATE_RESULT_LEGAL_REGION_CONSENT = 11;
    public static final int STATE_RESULT_LEGAL_REGION_CCPA = 12;
    public static final int STATE_RESULT_LEGAL_REGION_COPPA = 13;
    public static final int STATE_RESULT_LEGAL_UNDER_AGE= 14;
    public static final int STATE_RESULT_LEGAL_MIDDLE_AGE= 15;
    public static final int STATE_RESULT_LEGAL_OVER_AGE= 16;
    public static final int STATE_RESULT_LEGAL_RESULT_YES= 17;
    public static final int STATE_RESULT_LEGAL_RESULT_NO= 18;
    public static final int STATE_RESULT_LEGAL_RESULT_CANCEL= 19;
    public static final int STATE_RESULT_LEGAL_RESULT_BACK= 20;
    public static final int STATE_RESULT_LEGAL_RESULT_SUBMIT= 21;
    public static final int STATE_RESULT_LEGAL_CHOOSE_GENERIC_ADS= 22;
    public static final int STATE_RESULT_LEGAL_CHOOSE_INTERESTED_BASE_ADS= 23;
    //ERROR
    public static final int STATE_RESULT_LEGAL_FAILED_READ_BUFFER= 24;
    /**
     * Error results occupy 24 to 28. STATE_RESULT_LEGAL_COUNT (29) is one past them, and
     * STATE_RESULT_LEGAL_ERROR sits outside the range at -1.
     */
    public static final int STATE_RESULT_LEGAL_FAILED_READ_XML= 25;
    public static final int STATE_RESULT_LEGAL_FAILED_WRONG_FORMAT= 26;
    public static final int STATE_RESULT_LEGAL_FAILED_URL_NULL= 27;
    public static final int STATE_RESULT_LEGAL_FAILED_INTERNET_UNAVAILABLE= 28;
    public static final int STATE_RESULT_LEGAL_COUNT= 29;
    public static final int STATE_RESULT_LEGAL_ERROR= -1;



    /**
     * Indexes passed to F2FAndroidJNI.getURL. The handle dialog uses 0 for the terms link and 1
     * for the privacy link.
     */
    public static final int SEGA_URL_TERM_OF_USE= 0;
    public static final int SEGA_URL_PRIVACY_POLICY= 1;
    public static final int SEGA_URL_CONTACT= 2;
    public static final int SEGA_URL_FAQ= 3;


    /**
     * Text ids passed to F2FAndroidJNI.GETSTR, which returns the text shown in the dialogs.
     */
    static final int STRING_LEGAL_STRING_DELETE_ALL_DATA         =101001;
    static final int STRING_LEGAL_DELETE_ALL_DATA_CONFIRM        =101002;
    static final int STRING_LEGAL_EMAIL_DELETE_DATA              =101003;
    static final int STRING_LEGAL_DISCLOSURE_TITLE               =101004;
    static final int STRING_LEGAL_DISCLOSURE_BODY_ONLINE_IOS     =101005;
    static final int STRING_LEGAL_DISCLOSURE_BODY_ONLINE_ANDROID =101006;
    static final int STRING_LEGAL_DISCLOSURE_BODY_OFFLINE        =101007;
    static final int STRING_LEGAL_DISCLOSURE_BODY_BOTTOM         =101008;
    static final int STRING_LEGAL_DISCLOSURE_BTN_AGREE           =101009;

    //TITLE COMMON
    static final int STRING_LEGAL_AD_IMPROVE_TITLE                   =101010;
    /**
     * Ad dialog text ids. The improve-ads title at 101010 is reused as the confirm dialog's top
     * title.
     */
    static final int STRING_LEGAL_AD_IMPROVE_BODY                    =101011;
    static final int STRING_LEGAL_AD_IMPROVE_BTN_ACCEPT              =101012;
    static final int STRING_LEGAL_AD_IMPROVE_BTN_REJECT              =101013;
    static final int STRING_LEGAL_AD_IMPROVE_CONFIRM_TITLE           =101014;
    static final int STRING_LEGAL_AD_IMPROVE_CONFIRM_BODY            =101015;
    static final int STRING_LEGAL_AD_IMPROVE_CONFIRM_BTN_SUBMIT      =101016;
    static final int STRING_LEGAL_AD_TYPE_SELECTION_TITLE            =101017;
    static final int STRING_LEGAL_AD_TYPE_SELECTION_BODY             =101018;
    static final int STRING_LEGAL_AD_TYPE_SELECTION_BTN_SUBMIT       =101019;
    /**
     * This id is 149, outside the 101xxx block. It labels the back button of both the ad-type
     * selection dialog and the improve-ads confirm dialog.
     */
    static final int STRING_LEGAL_AD_TYPE_SELECTION_BTN_BACK         =149;
    static final int STRING_LEGAL_AD_TYPE_SELECTION_GENERIC          =101020;
    static final int STRING_LEGAL_AD_TYPE_SELECTION_BEHAVIOURAL      =101021;





    /**
     * Layout id of the dialog currently on screen, or NOT_SET_LAYOUT. onOpenDialog sets it and
     * onCloseCurrentDialog clears it after a successful close.
     */
    private int m_current_menu_dialog = NOT_SET_LAYOUT;


    /**
     * Parent and anchor for all dialogs. It is the inflate root, the view that layouts are added
     * to in in-layout mode, and the anchor for showAtLocation in popup mode.
     */
    private RelativeLayout m_layout_main;
    /**
     * Created in setLayout, then replaced by a new PopupWindow wrapping the chosen layout each
     * time a dialog opens in popup mode.
     */
    private PopupWindow m_popupWindow;


    /**
     * Dialog views inflated on first use and reused afterwards. A null value means the builder has
     * not run yet.
     */
    private ViewGroup m_layout_handle_data;
    private ViewGroup m_layout_improve_ads;
    private ViewGroup m_layout_improve_ads_confirm;
    private ViewGroup m_layout_type_ads_selection;

    /**
     * Lazy caches of native values. -1 means fetch on the next read.
     */
    private int m_user_age =AGE_NOT_SET;
    private int m_type_age_range = AGE_RANGE_NOT_SET;
    /**
     * Cached region type from legalGetCurrentTypeRegion.
     */
    private int m_type_region_gdpr = -1;

    /**
     * Latched true once step 19 completes. clearValue does not reset it.
     */
    private boolean m_complete_all_state = false;

    /**
     * Current ad-type choice. Each radio click sets it, onOpenDialog resets it to true whenever
     * the selection dialog opens, and the submit button reads it to pick SELECT_BEHAV or
     * SELECT_NON_BEHAV.
     */
    private boolean m_select_behavious_ads = true;




    /**
     * Records completion of the whole flow, then forwards every step and result pair unchanged to
     * the activity's stateGDPRCallBack. The activity is cast to Android_F2F, so that cast must
     * hold.
     */
    @Override
    protected void legalCallBackState(int t_value,int t_result) {
        if (t_value == STATE_LEGAL_COMPLETE_ALL_STATE && t_result == STATE_RESULT_LEGAL_COMPLETED)
        {
            m_complete_all_state = true;
        }

        Android_F2F l_f2f = (Android_F2F)Android_Utils.getActivity();
        l_f2f.stateGDPRCallBack(t_value,t_result);
    }

    /**
     * Returns false unconditionally and does nothing else on the back key.
     */
    @Override
    protected boolean onBackKey() {
        return false;
    }

    /**
     * Forwards to native code only. The cached age changes only through CALLBACK_setUserAge or
     * clearValue.
     */
    @Override
    protected void INTERNAL_setAge(int age) {
        setUserAge(age);
    }

    @Override
    protected int INTERNAL_getAge() {
        return getUserAge();
    }

    /**
     * True for any cached range except 0. A range of 1, 2 or an unfetched -1 all return true.
     */
    @Override
    protected boolean INTERNAL_isEnoughAge() {
        return getAgeRange() != AGE_RANGE_UNDER_AGE;
    }

    /**
     * Matches the requested type against the cached region for -1, 0, 1 and 2 only. Any other type
     * returns false, even when the cached region equals it; for example, type 3 is false.
     */
    @Override
    protected boolean INTERNAL_isRegionType(int type) {
        if (type == 2) {
            return (getTypeRegionGDPR() == 2);
        }
        else if (type == 0) {
            return getTypeRegionGDPR() == 0;
        }
        else if (type == 1) {
            return getTypeRegionGDPR() == 1;
        }
        else if (type == -1)
        {
            return getTypeRegionGDPR() == -1;
        }
        return false;
    }

    /**
     * Reads the latch set in legalCallBackState rather than asking native code.
     */
    @Override
    protected boolean INTERNAL_completeAllState() {
        return m_complete_all_state;
    }

    /**
     * Not cached; each call asks native code for the stored ad choice.
     */
    @Override
    protected int INTERNAL_getAdsChoose() {
        return F2FAndroidJNI.legalGetAdsChoice();
    }

    /**
     * Pure test of the step and result pair with no side effects. Only (19, 0) returns true.
     */
    @Override
    public boolean isCompleteALlState(int state, int result) {
        if(state == STATE_LEGAL_COMPLETE_ALL_STATE && result == STATE_RESULT_LEGAL_COMPLETED)
        {
            return true;
        }

        return false;
    }



    /**
     * Log tag used for every error message in this class.
     */
    private static final String TAG="Android_Age";

    /**
     * Fetches the age from native code on the first read and caches it. If native code returns -1,
     * the cache stays unset and the next call asks again.
     */
    private int getUserAge()
    {
        if(m_user_age == AGE_NOT_SET)
        {
            m_user_age=F2FAndroidJNI.legalGetUserAge();
        }
        return m_user_age;
    }


    /**
     * Shows the data-handling disclosure. There is no state argument, so it always opens with a
     * DIALOG_ON_SHOW event.
     */
    private  void onShowDialogHandle()
    {
        // On the first call, the UI-thread runnable builds the layout and then calls this method
        // again. The second call finds the layout set and takes the open branch.
        if(m_layout_handle_data == null)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The terms and privacy URLs are built into HTML anchors below.
                    String r_url_tou=F2FAndroidJNI.getURL(SEGA_URL_TERM_OF_USE);
                    String r_url_pp=F2FAndroidJNI.getURL(SEGA_URL_PRIVACY_POLICY);


                    String legal_string_disclosure_title                = F2FAndroidJNI.GETSTR(STRING_LEGAL_DISCLOSURE_TITLE);
                    String legal_replace_app_name                       = F2FAndroidJNI.GETSTR(STRING_LEGAL_DISCLOSURE_BODY_ONLINE_ANDROID);
                    // replaceAll with the pattern "%s" replaces every occurrence of the literal %s
                    // in the body text with the app name.
                    String legal_string_disclosure_body_online_android  = legal_replace_app_name.replaceAll("%s",Android_Utils.getAppName());
                    String legal_string_disclosure_body_bottom          = F2FAndroidJNI.GETSTR(STRING_LEGAL_DISCLOSURE_BODY_BOTTOM);
                    String legal_string_disclosure_btn_agree            = F2FAndroidJNI.GETSTR(STRING_LEGAL_DISCLOSURE_BTN_AGREE);

                    String legal_replace_pp                             = F2FAndroidJNI.GETSTR(F2FAndroidJNI.STRING_GDPR_PRIVACY);
                    String legal_replace_tou                            = F2FAndroidJNI.GETSTR(F2FAndroidJNI.STRING_GDPR_TERM);

                    // Anchor markup such as <a href="url">label</a>. Html.fromHtml turns it into a
                    // link span, and LinkMovementMethod makes that span respond to taps.
                    String legal_pp_style = "<a href=\"" +r_url_pp+"\">"+legal_replace_pp+"</a>";
                    String legal_tou_style= "<a href=\"" +r_url_tou+"\">"+legal_replace_tou+"</a>";

                    // Inflated with attachToRoot false, so the main layout only provides layout
                    // params. The view is attached later by handleShowLayout.
                    m_layout_handle_data=(ViewGroup) Android_Utils.getActivity().getLayoutInflater().inflate(R.layout.layout_new_legal_handle,m_layout_main,false);

                    TextView titleview = (TextView) m_layout_handle_data.findViewById(R.id.legal_handle_title);
                    if (titleview != null)
                    {
                        titleview.setText(legal_string_disclosure_title);
                    }

                    TextView bodyviewtop = (TextView) m_layout_handle_data.findViewById(R.id.legal_handle_body_top);
                    if (bodyviewtop != null)
                    {
                        bodyviewtop.setText(legal_string_disclosure_body_online_android);
                    }

                    TextView bodyviewbot = (TextView) m_layout_handle_data.findViewById(R.id.legal_handle_body_bot);
                    if (bodyviewbot!= null)
                    {
                        bodyviewbot.setText(legal_string_disclosure_body_bottom);
                    }

                    Button btn_agree = (Button)m_layout_handle_data.findViewById(R.id.legal_handle_btn_agree);
                    if (btn_agree!= null)
                    {
                        btn_agree.setText(legal_string_disclosure_btn_agree);
                        // Clicks arrive on the UI thread. The event is sent only if the close
                        // succeeded, so a failed close sends nothing to native code.
                        btn_agree.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int layout = onCloseCurrentDialog();
                                if(layout != NOT_SET_LAYOUT)
                                {
                                    // OK|HIDE is 16|2 = 18, reported for layout 0.
                                    F2FAndroidJNI.legalDialogEvent(layout,DIALOG_ON_CLICK_OK|DIALOG_ON_HIDE);
                                }
                            }
                        });
                    }

                    TextView tou_text_view =(TextView)m_layout_handle_data.findViewById(R.id.textViewToU);
                    if(tou_text_view !=null)
                    {
                        // Without the movement method, the link text would display but not respond
                        // to taps.
                        tou_text_view.setText(Html.fromHtml(legal_tou_style));
                        tou_text_view.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    TextView pp_text_view =(TextView)m_layout_handle_data.findViewById(R.id.textViewPP);
                    if(pp_text_view !=null)
                    {
                        pp_text_view.setText(Html.fromHtml(legal_pp_style));
                        pp_text_view.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    // layout is ready now, show it
                    onShowDialogHandle();
                }
            });
        }
        else
        {
            // Also reached through the re-entrant call after the first build. onOpenDialog returns
            // NOT_SET_LAYOUT if this dialog is already current, which suppresses a duplicate show
            // event.
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current_layout = onOpenDialog(HANDLE_DATA_LAYOUT);
                    if (current_layout != NOT_SET_LAYOUT)
                    {
                        F2FAndroidJNI.legalDialogEvent(current_layout,DIALOG_ON_SHOW);
                    }

                }
            });
        }
    }

    /**
     * Builds the improve-ads layout if needed, then opens it when action is DIALOG_ON_SHOW or
     * DIALOG_ON_VISIBLE and reports that same flag. Any other action only builds the layout.
     */
    private  void onShowDialogImproveAds(int action)
    {
        if(m_layout_improve_ads == null)
        {
            // runOnUiThread runs the task at once when called on the UI thread and queues it
            // otherwise. Either way, this build runnable completes before the open runnable posted
            // below.
            Android_Utils.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String legal_string_ads_title                       = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_IMPROVE_TITLE);
                    // Every %s in the body is replaced with the app name, as in the disclosure
                    // dialog.
                    String legal_string_ads_body                        = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_IMPROVE_BODY);
                    //replace %s

                    String legal_string_ads_body_replace                = legal_string_ads_body.replaceAll("%s",Android_Utils.getAppName());

                    String legal_string_ads_btn_accept                  = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_IMPROVE_BTN_ACCEPT);
                    String legal_string_ads_btn_reject                  = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_IMPROVE_BTN_REJECT);
                    m_layout_improve_ads=(ViewGroup) Android_Utils.getActivity().getLayoutInflater().inflate(R.layout.layout_new_legal_improve_ads,m_layout_main,false);

                    TextView titleview = (TextView)m_layout_improve_ads.findViewById(R.id.legal_selection_ads_title);
                    if (titleview!=null)
                    {
                        titleview.setText(legal_string_ads_title);
                    }

                    TextView bodyview = (TextView)m_layout_improve_ads.findViewById(R.id.legal_improve_body);
                    if (bodyview!=null)
                    {
                        bodyview.setText(legal_string_ads_body_replace);
                    }

                    Button btn_accept = (Button)m_layout_improve_ads.findViewById(R.id.legal_selection_ads_btn_confirm);
                    if ((btn_accept !=null))
                    {
                        btn_accept.setText(legal_string_ads_btn_accept );
                        // Accepting hides the dialog with OK|INVISIBLE (16|8 = 24) instead of
                        // HIDE.
                        btn_accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int layout = onCloseCurrentDialog();
                                if(layout != NOT_SET_LAYOUT)
                                {
                                    F2FAndroidJNI.legalDialogEvent(layout,DIALOG_ON_CLICK_OK|DIALOG_ON_INVISIBLE);
                                }
                            }
                        });
                    }

                    Button btn_reject = (Button)m_layout_improve_ads.findViewById(R.id.legal_selection_ads_btn_back);
                    if ((btn_reject !=null))
                    {
                        btn_reject.setText(legal_string_ads_btn_reject);
                        // Rejecting reports CANCEL|INVISIBLE (32|8 = 40). A failed close here is
                        // also logged.
                        btn_reject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int layout = onCloseCurrentDialog();
                                if(layout != NOT_SET_LAYOUT)
                                {
                                    F2FAndroidJNI.legalDialogEvent(layout,DIALOG_ON_CLICK_CANCEL|DIALOG_ON_INVISIBLE);
                                }
                                else
                                {
                                    Log.e(TAG, "have error in opening dialog ads selection");
                                }
                            }
                        });
                    }
                }
            });
        }

        // DIALOG_ON_SHOW sends event 1. The DIALOG_ON_VISIBLE branch below sends 4; the two
        // branches differ only in that value.
        if(action == DIALOG_ON_SHOW)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current_layout = onOpenDialog(IMPROVE_ADS_LAYOUT);
                    if (current_layout != NOT_SET_LAYOUT)
                    {
                        F2FAndroidJNI.legalDialogEvent(current_layout,DIALOG_ON_SHOW);
                    }
                }
            });
        }
        else if(action == DIALOG_ON_VISIBLE)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current_layout = onOpenDialog(IMPROVE_ADS_LAYOUT);
                    if (current_layout != NOT_SET_LAYOUT)
                    {
                        F2FAndroidJNI.legalDialogEvent(current_layout,DIALOG_ON_VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Builds and opens the improve-ads confirm dialog with the same build-then-open order and the
     * same state handling as onShowDialogImproveAds.
     */
    private void onShowDialogImproveAdsConfirm(final int state)
    {
        if(m_layout_improve_ads_confirm == null)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The top title reuses the improve-ads title, and the confirm title goes into
                    // the body-title view.
                    String legal_string_ads_title                       = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_IMPROVE_TITLE);
                    String legal_string_ads_confirm_title               = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_IMPROVE_CONFIRM_TITLE);
                    String legal_string_ads_confirm_body                = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_IMPROVE_CONFIRM_BODY);
                    String legal_string_ads_confirm_btn_submit          = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_IMPROVE_CONFIRM_BTN_SUBMIT);
                    // The back label comes from text id 149, the same one used by the ad-type
                    // selection dialog.
                    String legal_string_ads_confirm_btn_back            = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_TYPE_SELECTION_BTN_BACK);

                    m_layout_improve_ads_confirm=(ViewGroup) Android_Utils.getActivity().getLayoutInflater().inflate(R.layout.layout_new_legal_improve_ads_confirm,m_layout_main,false);

                    TextView titleview = (TextView)m_layout_improve_ads_confirm.findViewById(R.id.legal_improve_ads_confirm_title);
                    if (titleview!=null)
                    {
                        titleview.setText(legal_string_ads_title);
                    }

                    TextView body_titleview = (TextView)m_layout_improve_ads_confirm.findViewById(R.id.legal_improve_ads_confirm_body_title);
                    if (body_titleview!=null)
                    {
                        body_titleview.setText(legal_string_ads_confirm_title);
                    }

                    TextView bodyview = (TextView)m_layout_improve_ads_confirm.findViewById(R.id.legal_improve_ads_confirm_body);
                    if (bodyview!=null)
                    {
                        bodyview.setText(legal_string_ads_confirm_body);
                    }

                    Button btn_accept = (Button)m_layout_improve_ads_confirm.findViewById(R.id.legal_improve_ads_confirm_btn_confirm);
                    if ((btn_accept !=null))
                    {
                        btn_accept.setText(legal_string_ads_confirm_btn_submit);
                        btn_accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int layout = onCloseCurrentDialog();
                                if(layout != NOT_SET_LAYOUT)
                                {
                                    // Submitting here always reports the behavioural choice:
                                    // 1024|16|2 = 1042 for layout 2.
                                    F2FAndroidJNI.legalDialogEvent(layout,DIALOG_ON_SELECT_BEHAV|DIALOG_ON_CLICK_OK|DIALOG_ON_HIDE);
                                }
                            }
                        });
                    }


                    Button btn_reject = (Button)m_layout_improve_ads_confirm.findViewById(R.id.legal_improve_ads_confirm_btn_back);
                    if ((btn_reject !=null))
                    {
                        btn_reject.setText(legal_string_ads_confirm_btn_back);
                        btn_reject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int layout = onCloseCurrentDialog();
                                if(layout != NOT_SET_LAYOUT)
                                {
                                    // Back reports BACK|INVISIBLE, 64|8 = 72.
                                    F2FAndroidJNI.legalDialogEvent(layout,DIALOG_ON_CLICK_BACK|DIALOG_ON_INVISIBLE);
                                }
                            }
                        });
                    }
                }
            });
        }

        // Any state other than DIALOG_ON_SHOW or DIALOG_ON_VISIBLE leaves the dialog built but not
        // shown.
        if(state == DIALOG_ON_SHOW)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current_layout = onOpenDialog(IMPROVE_ADS_CONFIRM_LAYOUT);
                    if (current_layout != NOT_SET_LAYOUT)
                    {
                        F2FAndroidJNI.legalDialogEvent(current_layout,DIALOG_ON_SHOW);
                    }
                }
            });
        }
        else if(state == DIALOG_ON_VISIBLE)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current_layout = onOpenDialog(IMPROVE_ADS_CONFIRM_LAYOUT);
                    if (current_layout != NOT_SET_LAYOUT)
                    {
                        F2FAndroidJNI.legalDialogEvent(current_layout,DIALOG_ON_VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Builds and opens the ad-type selection dialog, with two radio buttons whose choice is kept
     * in m_select_behavious_ads.
     */
    private void onShowDialogSelectionTypeAds(int state)
    {
        if(m_layout_type_ads_selection == null)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String legal_string_type_ads_title                  = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_TYPE_SELECTION_TITLE);
                    String legal_string_type_ads_body                   = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_TYPE_SELECTION_BODY);
                    String legal_string_type_ads_btn_submit             = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_TYPE_SELECTION_BTN_SUBMIT);
                    String legal_string_type_ads_btn_back               = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_TYPE_SELECTION_BTN_BACK);
                    String legal_string_type_ads_behavioural            = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_TYPE_SELECTION_BEHAVIOURAL);
                    String legal_string_type_ads_generic                = F2FAndroidJNI.GETSTR(STRING_LEGAL_AD_TYPE_SELECTION_GENERIC);


                    m_layout_type_ads_selection =(ViewGroup) Android_Utils.getActivity().getLayoutInflater().inflate(R.layout.layout_new_legal_selection_ads,m_layout_main,false);

                    TextView titleview = (TextView)m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_title);
                    if (titleview!= null)
                    {
                        titleview.setText(legal_string_type_ads_title);
                    }

                    TextView bodyview = (TextView)m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_body);
                    if (bodyview!= null)
                    {
                        bodyview.setText(legal_string_type_ads_body);
                    }

                    Button btn_accept = (Button)m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_btn_confirm);
                    if ((btn_accept !=null))
                    {
                        btn_accept.setText(legal_string_type_ads_btn_submit);
                        // Reads the choice at click time, so the last radio tap before submit
                        // decides the event.
                        btn_accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int layout = onCloseCurrentDialog();
                                if(layout != NOT_SET_LAYOUT)
                                {
                                    if(m_select_behavious_ads)
                                    {
                                        // Behavioural choice: 1024|16|2 = 1042.
                                        F2FAndroidJNI.legalDialogEvent(layout,DIALOG_ON_SELECT_BEHAV|DIALOG_ON_CLICK_OK|DIALOG_ON_HIDE);
                                    }
                                    else
                                    {
                                        // Generic choice: 512|16|2 = 530.
                                        F2FAndroidJNI.legalDialogEvent(layout,DIALOG_ON_SELECT_NON_BEHAV|DIALOG_ON_CLICK_OK|DIALOG_ON_HIDE);
                                    }

                                }
                            }
                        });
                    }

                    Button btn_reject = (Button)m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_btn_back);
                    if ((btn_reject !=null))
                    {
                        btn_reject.setText(legal_string_type_ads_btn_back);
                        btn_reject.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int layout = onCloseCurrentDialog();
                                if(layout != NOT_SET_LAYOUT)
                                {
                                    // Back sends the same mask, 72, as the confirm dialog's back
                                    // button.
                                    F2FAndroidJNI.legalDialogEvent(layout,DIALOG_ON_CLICK_BACK|DIALOG_ON_INVISIBLE);
                                }
                            }
                        });
                    }

                    // The two radio buttons are kept exclusive by hand. Each click listener stores
                    // the choice and unchecks the other button.
                    RadioButton generic_ads = (RadioButton)m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_generic);
                    if ((generic_ads !=null))
                    {
                        generic_ads.setText(legal_string_type_ads_generic);
                        generic_ads.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A generic tap records false, and the interest-based button is
                                // unchecked.
                                m_select_behavious_ads = false;
                                RadioButton behaviour_ads = (RadioButton)m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_interst_based);
                                behaviour_ads.setChecked(false);
                            }
                        });
                    }

                    RadioButton behaviour_ads = (RadioButton)m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_interst_based);
                    if ((behaviour_ads !=null))
                    {
                        behaviour_ads.setText(legal_string_type_ads_behavioural);
                        behaviour_ads.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An interest-based tap records true, and the generic button is
                                // unchecked.
                                m_select_behavious_ads = true;
                                RadioButton generic_ads2 = (RadioButton)m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_generic);
                                generic_ads2.setChecked(false);
                            }
                        });
                    }
                }
            });
        }

        // Opening resets the choice to behavioural inside onOpenDialog, so a choice made in an
        // earlier showing does not carry over.
        if(state == DIALOG_ON_SHOW)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current_layout = onOpenDialog(TYPE_ADS_SELECTION_LAYOUT);
                    if (current_layout != NOT_SET_LAYOUT)
                    {
                        F2FAndroidJNI.legalDialogEvent(current_layout,DIALOG_ON_SHOW);
                    }
                }
            });
        }
        else if(state == DIALOG_ON_VISIBLE)
        {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int current_layout = onOpenDialog(TYPE_ADS_SELECTION_LAYOUT);
                    if (current_layout != NOT_SET_LAYOUT)
                    {
                        F2FAndroidJNI.legalDialogEvent(current_layout,DIALOG_ON_VISIBLE);
                    }
                }
            });
        }

    }

    /**
     * Prepares a layout for display and reports whether it can be shown. The name strings are used
     * only in the log message.
     */
    private boolean handleShowLayout(View layout_to_show,String name_param,String name_toast)
    {
        if(Android_Utils.USE_POPUP_WINDOW)
        {
            if(layout_to_show !=null)
            {
                // In popup mode, this replaces the popup window with a full-size one holding the
                // layout. The caller shows it afterwards.
                m_popupWindow= new PopupWindow(layout_to_show, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return true;
            }
            else
            {
                Log.e(TAG, "ERROR : cannot show "+name_toast+"dialog due "+name_param+" = null !");
            }

        }
        else
        {
            // In in-layout mode, a view that already has a parent is not added again and the
            // method returns false. This prevents the exception addView would throw for a view
            // with a parent.
            if (layout_to_show!=null && layout_to_show.getParent()==null)
            {
                m_layout_main.addView(layout_to_show);
                return true;
            }
            else
            {
                Log.e(TAG,"ERROR : cannot show "+name_toast+"dialog due "+name_param+" = null !");
            }
        }
        return false;
    }

    /**
     * Opens the given layout and returns its id, or NOT_SET_LAYOUT when it is already current or
     * could not be shown. Callers send a legalDialogEvent only for a real id.
     */
    private int onOpenDialog(int while_show_layout)
    {
        // The same id twice in a row is rejected, so a repeated show request produces no second
        // event.
        if(m_current_menu_dialog == while_show_layout)
        {
            return NOT_SET_LAYOUT;
        }

        //save current dialog
        m_current_menu_dialog = while_show_layout;
        // The id is recorded before the attempt, because the branches below switch on
        // m_current_menu_dialog.
        boolean succeed = false;
        //here case use popup window
        if(Android_Utils.USE_POPUP_WINDOW)
        {
            // A null popup window, meaning setLayout has not run, leaves succeed false and the
            // method returns NOT_SET_LAYOUT.
            if(m_popupWindow != null)
            {
                // Any popup still showing is dismissed before its reference is replaced in
                // handleShowLayout.
                if(m_popupWindow.isShowing())
                {
                    m_popupWindow.dismiss();
                }

                // Layout ids outside 0 to 3 match no branch and leave succeed false.
                if(m_current_menu_dialog == HANDLE_DATA_LAYOUT)
                {
                    succeed = handleShowLayout(m_layout_handle_data,"m_layout_handle_data","handle data");
                }
                else if(m_current_menu_dialog == IMPROVE_ADS_LAYOUT)
                {
                    succeed = handleShowLayout(m_layout_improve_ads,"m_layout_improve_ads","improve ads");
                }
                else if(m_current_menu_dialog == IMPROVE_ADS_CONFIRM_LAYOUT)
                {
                    succeed = handleShowLayout(m_layout_improve_ads_confirm,"m_layout_improve_ads_confirm","improve ads confirm");
                }
                else if(m_current_menu_dialog == TYPE_ADS_SELECTION_LAYOUT)
                {
                    succeed = handleShowLayout(m_layout_type_ads_selection,"m_layout_type_ads_selection","type ads selection");
                }
                // showAtLocation at (0, 0) with NO_GRAVITY anchors the popup to the top-left of
                // the main layout's window.
                if(succeed)
                {
                    m_popupWindow.showAtLocation(m_layout_main,Gravity.NO_GRAVITY,0,0);
                    m_popupWindow.update();
                }


            }
        }
        else
        {
            // In in-layout mode, the dialog view is added directly as a child of the main layout.
            if(m_current_menu_dialog == HANDLE_DATA_LAYOUT)
            {
                succeed = handleShowLayout(m_layout_handle_data,"m_layout_handle_data","handle data");
            }
            else if(m_current_menu_dialog == IMPROVE_ADS_LAYOUT)
            {
                succeed = handleShowLayout(m_layout_improve_ads,"m_layout_improve_ads","improve ads");
            }
            else if(m_current_menu_dialog == IMPROVE_ADS_CONFIRM_LAYOUT)
            {
                succeed = handleShowLayout(m_layout_improve_ads_confirm,"m_layout_improve_ads_confirm","improve ads confirm");
            }
            else if(m_current_menu_dialog == TYPE_ADS_SELECTION_LAYOUT)
            {
                succeed = handleShowLayout(m_layout_type_ads_selection,"m_layout_type_ads_selection","type ads selection");
            }

        }
        // Success is also what makes the selection dialog reset its radio buttons to the
        // behavioural default: generic unchecked, interest-based checked.
        if(succeed)
        {
            if(m_current_menu_dialog == TYPE_ADS_SELECTION_LAYOUT)
            {
                if(m_layout_type_ads_selection != null)
                {
                    m_select_behavious_ads = true;

                    RadioButton generic= (RadioButton) m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_generic);
                    generic.setChecked(!m_select_behavious_ads);

                    RadioButton interested= (RadioButton) m_layout_type_ads_selection.findViewById(R.id.legal_selection_ads_interst_based);
                    interested.setChecked(m_select_behavious_ads);
                }
            }

            return m_current_menu_dialog;
        }
        return NOT_SET_LAYOUT;
    }

    /**
     * Closes whatever dialog is current and returns its id, or NOT_SET_LAYOUT if none was open or
     * nothing was removed.
     */
    private int onCloseCurrentDialog()
    {

        // With no current dialog, nothing is dismissed and NOT_SET_LAYOUT is returned, so a second
        // click on a button that closed the dialog sends no event.
        if(m_current_menu_dialog == NOT_SET_LAYOUT)
        {
            Log.e(TAG,"ERROR : cannot close  dialog due m_current_menu_dialog = "+"NOT_SET_LAYOUT"+" !");
            return NOT_SET_LAYOUT;
        }
        boolean succeed = false;
        //here case use popup window
        if(Android_Utils.USE_POPUP_WINDOW && m_popupWindow !=null)
        {
            if(m_popupWindow != null)
            {
                // In popup mode, the dismiss does not depend on which layout is current.
                m_popupWindow.dismiss();
                succeed =true;
            }

        }

        else
        {
            // In in-layout mode, only the view matching the current id is removed, and only if it
            // is still attached.
            if (m_current_menu_dialog == HANDLE_DATA_LAYOUT && m_layout_handle_data.getParent() != null)
            {
                m_layout_main.removeView(m_layout_handle_data);
                succeed =true;
            }
            else if (m_current_menu_dialog == IMPROVE_ADS_LAYOUT && m_layout_improve_ads.getParent() != null)
            {
                m_layout_main.removeView(m_layout_improve_ads);
                succeed =true;
            }
            else if (m_current_menu_dialog == IMPROVE_ADS_CONFIRM_LAYOUT && m_layout_improve_ads_confirm.getParent() != null)
            {
                m_layout_main.removeView(m_layout_improve_ads_confirm);
                succeed =true;
            }
            else if (m_current_menu_dialog == TYPE_ADS_SELECTION_LAYOUT && m_layout_type_ads_selection.getParent() != null)
            {
                m_layout_main.removeView(m_layout_type_ads_selection);
                succeed =true;
            }

        }
        // On success, the closed id is returned and the current id is cleared, so the same dialog
        // can be opened again later.
        if (succeed)
        {
            int layout_id = m_current_menu_dialog;
            m_current_menu_dialog = NOT_SET_LAYOUT;
            return layout_id;
        }
        Log.e(TAG, "ERROR : cannot close  dialog due succeed = false !");
        return NOT_SET_LAYOUT;
    }

    /**
     * Must run before any dialog is shown. It stores the main layout and, in popup mode, creates
     * the first popup window from the base class's context.
     */
    @Override
    protected void setLayout(RelativeLayout layout) {
        m_layout_main = layout;

        if(Android_Utils.USE_POPUP_WINDOW)
        {
            m_popupWindow=new PopupWindow(getContext());
        }
    }

    /**
     * Entry point for showing a dialog. type is a layout id from 0 to 3, and state is passed to
     * the ad dialogs; the handle dialog ignores it.
     */
    @Override
    protected void onShowLegalDialog(int type, int state) {
        // Types outside the four layout ids are logged and ignored, and no event is sent.
        if(type != HANDLE_DATA_LAYOUT && type != IMPROVE_ADS_CONFIRM_LAYOUT && type != IMPROVE_ADS_LAYOUT &&  type !=TYPE_ADS_SELECTION_LAYOUT)
        {
            Log.e(TAG,"dont support type dialog : "+type);
            return;
        }
        if(type == HANDLE_DATA_LAYOUT)
        {
            onShowDialogHandle();
        }
        else if(type == IMPROVE_ADS_LAYOUT)
        {
            onShowDialogImproveAds(state);
        }
        else if(type == IMPROVE_ADS_CONFIRM_LAYOUT)
        {
            onShowDialogImproveAdsConfirm(state);
        }
        else if(type == TYPE_ADS_SELECTION_LAYOUT)
        {
            onShowDialogSelectionTypeAds(state);
        }
    }


    /**
     * Overwrites the cached age directly with the value supplied by native code.
     */
    public void CALLBACK_setUserAge(int age){
        m_user_age = age;
    }

    /**
     * Sends the age to native code without touching the cache. CALLBACK_setUserAge is what updates
     * m_user_age.
     */
    private void setUserAge(int age)
    {
        F2FAndroidJNI.legalSetUserAge(age);
    }

    /**
     * Not cached; each call forwards the determine value to native code.
     */
    protected int getAgePoint(int determine)
    {
        return F2FAndroidJNI.legalGetAgePointByDetermine(determine);
    }
    /**
     * Lazy cache like getUserAge. A native result of -1 leaves it unset, so the next call asks
     * again.
     */
    protected int getAgeRange()
    {
        if(m_type_age_range == AGE_RANGE_NOT_SET)
        {
            m_type_age_range = F2FAndroidJNI.legalGetAgeRange();
        }
        return m_type_age_range;

    }

    /**
     * Resets the age, age-range and region caches to -1 so the next reads fetch fresh native
     * values. When ads are valid, it also clears the ad manager's values.
     */
    protected void clearValue()
    {
        m_user_age =AGE_NOT_SET;
        m_type_age_range = AGE_RANGE_NOT_SET;
        m_type_region_gdpr = -1;
        // The activity cast to Android_F2F must hold here, as in legalCallBackState.
        Android_F2F activity = (Android_F2F)Android_Utils.getActivity();
        if(activity.isAdsValid())
        {
            activity.getAdsMgr().onClearValue();
        }

    }


    /**
     * Lazy cache of the native region type. -1 means not fetched, and INTERNAL_isRegionType
     * compares against this value.
     */
    public int getTypeRegionGDPR()
    {
        if(m_type_region_gdpr == -1)
        {
            m_type_region_gdpr = F2FAndroidJNI.legalGetCurrentTypeRegion();
        }
        return m_type_region_gdpr;
    }




}

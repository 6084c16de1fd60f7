/*
 * Shows an in-app update prompt, inflated from layout_in_app_update inside a parent view. It has
 * an update button that opens this app's store page and an optional skip button. create builds and
 * initializes an instance, and onTriggerIAU later switches it between detached, shown without skip
 * and shown with skip. m_flag_show is the shared state: 1 shows without skip, 2 shows with skip,
 * and 0 keeps or makes it detached. Each show or hide notifies native code through both
 * jni_callback_SEGA_State and callbackStateIAU, and all view changes run on the UI thread.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class Android_IAU {
	/**
	 * String ids passed to F2FAndroidJNI.GETSTR for the title, message, update-button and
	 * skip-button texts.
	 */
	static final int STRING_UPDATE_TITLE = 214;
	static final int STRING_UPDATE_MSG = 215;
	static final int STRING_UPDATE_BTN = 216;
	static final int STRING_UPDATE_BTN_SKIP = 46;
	public static final String TAG = "Android_IAU_Google";
	public static final int REQUEST_CODE = 10001;
	private ViewGroup mView = null;
	private ViewGroup mParentView = null;
	private TextView mTxtTitle = null;
	private TextView mTxtMsg = null;
	/**
	 * Starts at -1, so any first flag except -1 is accepted.
	 */
	private int m_flag_show = -1;
	public static final int STATE_OPEN_DIALOG	= 0;
	public static final int STATE_HIDE_DIALOG	= 1;

	/**
	 * Returns null only when onInit rejects the flag; for example, create(parent, -1) fails
	 * because -1 equals the initial m_flag_show.
	 */
	public static Android_IAU create(ViewGroup parentView, int flag_show) {
		Android_IAU iau = new Android_IAU();
		if (iau.onInit(parentView,flag_show)) {
			return iau;
		}
		return null;
	}

	/////////////////////////////////////////
	private boolean onInit(final ViewGroup parentView, final int flag_show) {
		if (m_flag_show == flag_show)
			return false;

		this.mParentView = parentView;
		this.m_flag_show = flag_show;
		// Inflated on the calling thread with attachToRoot false, so mView exists as soon as
		// onInit returns, while attaching it to the parent happens later on the UI thread.
		this.mView = (ViewGroup) Android_Utils.getActivity().getLayoutInflater().inflate(R.layout.layout_in_app_update, this.mParentView, false);

		Activity mActivity = Android_Utils.getActivity();
		// Posted to the UI thread, so onInit returns true before the view is attached or its texts
		// are set.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				// Any flag above 0 attaches and shows the prompt and reports the begin state. A
				// flag of 0 or below leaves it detached and gone, but its texts and listeners are
				// still set, so a later onTriggerIAU can show it.
				if(m_flag_show>0) {
					mParentView.addView(mView);
					mView.setVisibility(View.VISIBLE);
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_BEGIN);
					F2FAndroidJNI.callbackStateIAU(STATE_OPEN_DIALOG);
				} else {
					mView.setVisibility(View.GONE);
				}

				String strTItle = F2FAndroidJNI.GETSTR(Android_IAU.STRING_UPDATE_TITLE);
				String strMsg = F2FAndroidJNI.GETSTR(Android_IAU.STRING_UPDATE_MSG);
				// Each "%s" in the message is replaced with the app name.
				strMsg = strMsg.replaceAll("%s", Android_Utils.getAppName());

				String strBtn = F2FAndroidJNI.GETSTR(Android_IAU.STRING_UPDATE_BTN);
				String strBtn_skip = F2FAndroidJNI.GETSTR(Android_IAU.STRING_UPDATE_BTN_SKIP);
				//set text
				mTxtTitle = mView.findViewById(R.id.update_app_title);
				mTxtTitle.setText(strTItle);
				mTxtMsg = mView.findViewById(R.id.update_app_body);
				mTxtMsg.setText(strMsg);
				//set button call store
				Button btn = mView.findViewById(R.id.update_app_btn);
				btn.setText(strBtn);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The manager is looked up at click time, so the current activity must be
						// an Android_F2F.
						Android_IAB iab = ((Android_F2F) Android_Utils.getActivity()).getIABMgr();
						iab.openStore();
					}
				});
				//close this IAU Dialog
				Button btn_skip = mView.findViewById(R.id.update_app_skip_btn);
				btn_skip.setText(strBtn_skip);
				btn_skip.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Skip detaches the prompt and reports the end state, but m_flag_show
						// keeps its value, so a later onTriggerIAU with that same flag is ignored.
						mView.setVisibility(View.GONE);
						mParentView.removeView(mView);
						F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_END);
						F2FAndroidJNI.callbackStateIAU(STATE_HIDE_DIALOG);
					}
				});
				// Only flag 2 shows the skip button; flag 1 or any flag above 2 hides it.
				if (m_flag_show == 2) {
					btn_skip.setVisibility(View.VISIBLE);
				} else {
					btn_skip.setVisibility(View.GONE);
				}
			}
		});

		return true;
	}

	protected void onResume() {
	}

	protected void onDestroy() {
	}



	/**
	 * Applies a new flag on the UI thread. It is ignored before the view exists or when the flag
	 * is unchanged. Flag 1 or 2 shows a hidden prompt again and notifies native code, as onInit
	 * does.
	 */
	protected void onTriggerIAU(int flag) {
		if (this.mView == null) {
			return;
		}
		if (m_flag_show == flag) {
			return;
		}

		// The flag is stored before posting, so the runnable reads the latest value; two quick
		// calls can both act on the second flag.
		m_flag_show = flag;
		Activity mActivity = Android_Utils.getActivity();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The state constants are compared with flag values here: STATE_OPEN_DIALOG (0)
				// removes an attached prompt and reports the end state, while STATE_HIDE_DIALOG
				// (1) means show without skip.
				if (m_flag_show == STATE_OPEN_DIALOG && mView.getParent() != null) {
					mView.setVisibility(View.GONE);
					mParentView.removeView(mView);
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_END);
					F2FAndroidJNI.callbackStateIAU(STATE_HIDE_DIALOG);
				} else if (m_flag_show == STATE_HIDE_DIALOG && mView.getParent() != null) {
					Button btn_skip = mView.findViewById(R.id.update_app_skip_btn);
					if (btn_skip.getVisibility() != View.GONE) {
						btn_skip.setVisibility(View.GONE);
					}
				} else if (m_flag_show == STATE_HIDE_DIALOG && mView.getParent() == null) {
					mView.setVisibility(View.VISIBLE);
					mParentView.addView(mView);
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_BEGIN);
					F2FAndroidJNI.callbackStateIAU(STATE_OPEN_DIALOG);

					Button btn_skip = mView.findViewById(R.id.update_app_skip_btn);
					btn_skip.setVisibility(View.GONE);
				} else if(m_flag_show == 2&& mView.getParent() !=null){
					Button btn_skip = mView.findViewById(R.id.update_app_skip_btn);
					if(btn_skip.getVisibility()==View.GONE){
						btn_skip.setVisibility(View.VISIBLE);
					}
				} else if(m_flag_show == 2&& mView.getParent() ==null) {
					mView.setVisibility(View.VISIBLE);
					mParentView.addView(mView);
					F2FAndroidJNI.jni_callback_SEGA_State(Android_F2F.SEGA_IN_APP_UPDATE_BEGIN);
					F2FAndroidJNI.callbackStateIAU(STATE_OPEN_DIALOG);

					Button btn_skip = mView.findViewById(R.id.update_app_skip_btn);
					btn_skip.setVisibility(View.VISIBLE);

				}
			}
		});
	}
}

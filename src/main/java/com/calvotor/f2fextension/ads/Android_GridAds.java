/*
 * Configures and drives the PTXPromo cross-promotion grid and its floating grid button inside the
 * activity's main layout. The constructor builds the shared PTXPromo.Config only while it is null,
 * so the static setters for position, size and router names take effect only if called before the
 * first construction. The constructor then initializes PTXPromo and reports GRID_CALLBACK_INIT to
 * native code. showGridButton and hideGridButton check the library's state through getStateGrid
 * before acting. A show that cannot happen yet is recorded in a static pending flag, which callers
 * read through isPendingShowGridButton.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.ptxpromo.PTXConfiguration;
import com.calvotor.ptxpromo.PTXPromo;
import com.calvotor.ptxpromo.Version;

import java.util.Locale;

public class Android_GridAds
{

	public static PTXConfiguration gridConfig;
	public final static String TAG_NAME = "GRID BUTTON";
	/**
	 * Static, so the pending show request is shared by every instance; hideGridButton clears it.
	 */
	private static boolean mPendingShowGridButton;

	private static int size_x_gridBtn = 64;
	private static int size_y_gridBtn = 64;

	private static int pos_grid = Android_GridAds.POS_TOP_RIGHT;

	private static String name_router_grid = "boom_router";

	private static String name_url_grid = "boom";
	
	public static final int POS_TOP_LEFT = 0;
	public static final int POS_TOP_RIGHT = 1;
	public static final int POS_BOTTOM_LEFT = 2;
	public static final int POS_BOTTOM_RIGHT = 3;
	
	public static final int GRID_CALLBACK_HIDE = 0;
	public static final int GRID_CALLBACK_SHOW = 1;
	public static final int GRID_CALLBACK_INIT = 2;
	public static final int GRID_CALLBACK_GRID_BUTTON_SHOW = 3;
	public static final int GRID_CALLBACK_GRID_BUTTON_HIDE = 4;
	
	private Activity mActivity;
	private RelativeLayout mMainLayout;
	

	private int GetPosGrid()
	{
		// Any value outside the four POS_ constants falls back to top-right, the same as
		// POS_TOP_RIGHT.
		switch(pos_grid)
		{
			case POS_TOP_LEFT	:return Gravity.TOP|Gravity.LEFT;
			case POS_TOP_RIGHT	:return Gravity.TOP|Gravity.RIGHT;
			case POS_BOTTOM_LEFT	:return Gravity.BOTTOM|Gravity.LEFT;
			case POS_BOTTOM_RIGHT	:return Gravity.BOTTOM|Gravity.RIGHT;
		}
		
		// default
		return Gravity.TOP|Gravity.RIGHT;
	}
	
	private int dpToPx(final int dp)
	{
	    // Rounded to the nearest pixel. For example, 64 dp at density 2.0 gives 128 px.
	    return Math.round(dp * (mActivity.getResources().getDisplayMetrics().density));
	}
	
	private Point getLocationButtonGrid()
	{
		// Returns the button's top-left corner in screen pixels. For example, top-right on a 1080
		// px wide screen, with 64 dp at density 3.0, gives 1080 - 192 = 888.
		Point s = Android_Utils.getScreenSize();
		
		switch(pos_grid)
		{
			case POS_TOP_LEFT:
				return new Point( 0, 0 );
			case POS_TOP_RIGHT:
				return new Point( s.x -  dpToPx(size_x_gridBtn) , 0 );
			case POS_BOTTOM_LEFT:
				return new Point(0, s.y - dpToPx(size_y_gridBtn) );
			case POS_BOTTOM_RIGHT:
				return new Point( s.x -  dpToPx(size_x_gridBtn), s.y - dpToPx(size_y_gridBtn) );
		}
		
		// Any position outside the four constants falls back to the top-left corner.
		return new Point( 0, 0 );
	}

	public Android_GridAds(Activity pActivity, RelativeLayout pMainLayout )
	{
		mActivity = pActivity;
		mMainLayout = pMainLayout;
		
		if (PTXPromo.Config == null)
		{
			PTXPromo.Config = new PTXConfiguration();
			PTXPromo.Config.Context = mActivity;

			// Only the language prefix is matched; for example, a Spanish locale gives "sp", and
			// any language not listed keeps "default".
			String LocalLanguage = Locale.getDefault().getLanguage();
			PTXPromo.Config.LanguageId = "default";
			if (LocalLanguage.startsWith("fr")) PTXPromo.Config.LanguageId = "fr";
			else if (LocalLanguage.startsWith("es")) PTXPromo.Config.LanguageId = "sp";
			else if (LocalLanguage.startsWith("de")) PTXPromo.Config.LanguageId = "ge";
			else if (LocalLanguage.startsWith("it")) PTXPromo.Config.LanguageId = "it";
			else if (LocalLanguage.startsWith("pt")) PTXPromo.Config.LanguageId = "br";
			else if (LocalLanguage.startsWith("ru")) PTXPromo.Config.LanguageId = "ru";

			PTXPromo.Config.RouterPropertyName = name_router_grid;
			PTXPromo.Config.AppVersion = new Version("1.7.7");
			PTXPromo.Config.DevelopmentMode = false;
			PTXPromo.Config.DebugOutput = false;
			PTXPromo.Config.CheckSystem = false;
			PTXPromo.Config.gravityButton = GetPosGrid();
			PTXPromo.Config.GridButtonSize = new Point(size_x_gridBtn, size_y_gridBtn);
			
			if (!PTXPromo.Config.DevelopmentMode)
			{
				// The base address can be replaced through the ptxpromo.gridServerURL system
				// property.
				PTXPromo.Config.gridServerURL = System.getProperty("ptxpromo.gridServerURL", "https://gridserver.publisher.example/info");
				// The query adds the title, the app version name and the lower-cased region; with
				// name_url_grid "boom" and region "US" it ends in ?title=boom&version=<version
				// name>&country=us.
				PTXPromo.Config.gridServerURL += "?title="+name_url_grid;
				PTXPromo.Config.gridServerURL += "&version="+Android_Utils.getVersionName();
				String country = Android_Utils.getRegionCode().toLowerCase();
				PTXPromo.Config.gridServerURL += "&country="+country;
			}

			// On API 24 and 25 the gravity is cleared and the button is placed at an absolute
			// pixel position from getLocationButtonGrid instead.
			if( (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) )
			{
				PTXPromo.Config.gravityButton = 0;
				PTXPromo.Config.locationButton = getLocationButtonGrid();
			}
		}
		
		// Initialize runs on every construction, even when an existing Config is reused unchanged.
		PTXPromo.Initialize(PTXPromo.Config, mMainLayout);

		F2FAndroidJNI.callbackGridAds( Android_GridAds.GRID_CALLBACK_INIT ); 
	
	}

	/**
	 * Maps library state to a RESULT, checked in this order: ads not loaded (getAdsLoadedState is
	 * not 0) gives S_EMPTY; a button state of -1 gives S_NULL_POINTER; a state other than PRESTATE
	 * gives S_ERROR; a user who removed ads gives S_PAUSE; otherwise S_OK.
	 */
	private RESULT getStateGrid(int PRESTATE)
	{
		if(PTXPromo.getAdsLoadedState() != 0)
		{
			return RESULT.S_EMPTY;
		}
		else
		{
			int __STATE = PTXPromo.GetGridButtonState();
			if(__STATE == -1)
			{
				return RESULT.S_NULL_POINTER;
			}
			else if(__STATE != PRESTATE )
			{
				return RESULT.S_ERROR;
			}
			else if(Android_IAB.stateUserRemoveAds() == 1)
			{
				return RESULT.S_PAUSE;
			}
			return RESULT.S_OK;
		}
	}

	public RESULT hideGridButton()
	{
		// The pending flag is cleared first, so an earlier deferred show is dropped even when the
		// button is not currently shown.
		mPendingShowGridButton = false;
		if(PTXPromo.IsGridButtonShown())
		{
			RESULT __RES = getStateGrid(2);
			// Hiding expects button state 2, and S_PAUSE still hides, so the button goes away for
			// users who removed ads.
			if(__RES == RESULT.S_OK || __RES == RESULT.S_PAUSE)
			{
				PTXPromo.HideGridButton();
			}
			Log.v(TAG_NAME, "Hide Grid Button");
			return __RES ;
		}
		return RESULT.S_ERROR ;
	}


	public static boolean isGridShown()
	{
		return PTXPromo.IsGridShown();
	}
	public static boolean isPendingShowGridButton()
	{
		return mPendingShowGridButton;
	}

	public static void onBackKey()
	{
		// Posted to the activity's UI thread so it can be called from any thread.
		Android_Utils.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				PTXPromo.HideGrid();
			}
		});
	}

	public RESULT isGridVisible()
	{
		if(PTXPromo.IsGridButtonShown() )
		{
			return RESULT.S_OK;
		}
		return RESULT.S_FAILED;
	}


	public RESULT refreshGridButtonState()
	{
		// A server sync starts only when the loaded state is -1; any other state returns S_FAILED
		// without doing anything.
		int currentState = PTXPromo.getAdsLoadedState();
		if (currentState == -1)
		{
			PTXPromo.ServerSync();
			return RESULT.S_OK;
		}

		return RESULT.S_FAILED;
	}

	public static RESULT setGridPos(int pos)
	{
		pos_grid = pos;
		return RESULT.S_OK;
	}

	public static RESULT setGridRouter(String name_router, String name_url)
	{
		name_router_grid = name_router;
		name_url_grid = name_url;
		return RESULT.S_OK;
	}
	public static RESULT setGridSize(int size_x, int size_y)
	{
		size_x_gridBtn = size_x;
		size_y_gridBtn = size_y;
		return RESULT.S_OK;
	}
	public static void setPendingShowGridButton(boolean visible)
	{
		mPendingShowGridButton = visible;
	}

	public RESULT setGridButtonAvailable(boolean available)
	{
		// For either value, S_OK is returned only when PTXPromo reports success.
		if (available)
		{
			if (PTXPromo.SetGridButtonAvailable(true))
			{
				return RESULT.S_OK;
			}
		}
		else
		{
			if (PTXPromo.SetGridButtonAvailable(false))
			{
				return RESULT.S_OK;
			}
		}
		return RESULT.S_FAILED;
	}

	public void setGridEventListener(PTXPromo.GridPromoteEventListener listener)
	{
		PTXPromo.SetGridPromoteListener(listener);
	}

	public RESULT showGridButton()
	{
		// Showing expects button state 0; any other result leaves the button hidden and sets the
		// pending flag, readable through isPendingShowGridButton.
		RESULT __RES = getStateGrid(0);
		if(__RES == RESULT.S_OK)
		{
			PTXPromo.ShowGridButton();
		}
		else
		{
			mPendingShowGridButton = true;
		}
		Log.v(TAG_NAME, "Show Grid Button");
		return __RES ;
	}


}

/*
 * Drives the app's launcher screen, from which the camera activity camtest01 is started and recent
 * captures are browsed. onCreate builds the layout, then either starts copy validation, whose
 * callback enables the Start button, or forwards straight to camtest01 in auto-start mode; demo
 * builds also prepare a reward page and one interstitial ad. onResume creates placeholder bitmaps,
 * applies the stored preferences and, for the streaming-type products, starts a WiFi status thread
 * that reports back through setWiFiStatus on the UI thread. A global-layout listener starts a
 * GalleryThread that fills two synchronized lists, paths and optional bitmaps, which ImagesAdapter
 * reads by position. onPause stops both workers through their isActive flags, and onActivityResult
 * decides from camtest01's result code whether to finish, stay or show the end-of-demo alert.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.fentetor.Common.GeneralUtils;
import com.fentetor.Common.MemoryUtils;
import com.fentetor.Common.RewardsReceiver;
import com.fentetor.Common.StaticWraps;
import com.fentetor.ValidateCopy.IValidateCopyCallback;
import com.fentetor.ValidateCopy.ValidateCopy;
import com.fentetor.Web.WiFiStatusThread;
import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.GetJarManager;
import com.beltetor.sdk.GetJarPage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Start extends Activity
{
    private static final String TAG = "Start";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult only acts on ACTIVITY_START, so
	 * results from Settings and the UPnP scanner are ignored.
	 */
	private static final int				ACTIVITY_START = 0;
	private static final int				ACTIVITY_SETTINGS = 1;
	private static final int				ACTIVITY_UPNP_SCANNER = 2;
	
	/**
	 * Options menu ids are consecutive from Menu.FIRST; onMenuItemSelected switches on the same
	 * constants, so a new item needs both a menu.add call and a case there.
	 */
	private static final int				SETTINGS_ID = Menu.FIRST;
	private static final int				UPGRADE_ID = Menu.FIRST + 1;
	private static final int				HELP_ID = Menu.FIRST + 2;
	private static final int				ABOUT_ID = Menu.FIRST + 3;
	private static final int				MORE_APPS_ID = Menu.FIRST + 4;
	private static final int				GETJAR_TOGGLE_ID = Menu.FIRST + 5;
	
	/**
	 * Intent extra key under which the last IP reported by the WiFi status thread is handed to
	 * camtest01; it carries "-" until a report arrives.
	 */
	public static final String				BUNDLE_IP = "bundle_ip";
	
	/**
	 * Created only for demo builds with the reward flag on; otherwise mRewardPage stays null and
	 * is passed as null to every doUpgrade call.
	 */
	private GetJarContext					mGJContext;
	private GetJarPage						mRewardPage;
	
	/**
	 * Created in a posted runnable on the non-auto-start path only, so in auto-start mode it stays
	 * null and the About menu item does nothing.
	 */
	private ValidateCopy					mValidateCopy;
	private IValidateCopyCallback			mValidateCopyCallback;
	
	/**
	 * Per-instance guards so each warning dialog appears at most once while this activity lives,
	 * even when the matching preference (mShowWarning1/2) still asks for it.
	 */
	private boolean  						mShownWarning1 = false;
	private boolean  						mShownWarning2 = false;
	/**
	 * These flags mirror preferences and are refreshed by loadSettings on every resume; mAutoDim
	 * is also read directly in onCreate for auto-start.
	 */
	private boolean 						mAutoDim;
	private boolean  						mExitOnBack;
	private boolean  						mShowWarning1;
	private boolean  						mShowWarning2;
	private boolean  						mQuickStart;
	private boolean  						mPreCacheImages;
	
	/**
	 * Video and audio ports from preferences; mPort goes to the WiFi status thread and mAudPort is
	 * shown beside it in the status panel.
	 */
	private String							mPort;
	private String							mAudPort;
	/**
	 * Written by MyWiFiStatusThread and read by the Start click handlers, so it holds whatever
	 * address was reported last.
	 */
	private String							mIPAddress;
	
	/**
	 * Bound to the UI thread's looper because it is created in onCreate; everything posted to it
	 * touches views safely.
	 */
	private Handler 						mHandler;
	private InterstitialAd 					mInterstitialAd;
	private com.amazon.device.ads.InterstitialAd 
			mInterstitialAmazon;
	/**
	 * mWThr and mGThr are the runnables whose isActive flag stops them; mThread is the Thread
	 * running mGThr, kept so loadImages can join it before starting a new loader.
	 */
	private MyWiFiStatusThread				mWThr;
	private GalleryThread					mGThr;
	private Thread							mThread;
	
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// requestWindowFeature must run before any content view is set, so it comes before
    	// super.onCreate and initUI; on Honeycomb and later the action bar carries the title
    	// instead.
    	if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);                
		// Worker threads and the validation setup post through this handler, so it must exist
		// before initUI and before any thread starts.
		mHandler = new Handler();
		mWThr = null;
		mGThr = null;
    	// The adapter and lists must exist before initUI(), which attaches the adapter to the
    	// gallery. The lists are synchronized because the gallery loader fills them while the UI
    	// thread reads them; a size check and the get after it are done under the list's lock.
    	mImagesAdapter = new ImagesAdapter(this);
    	mImages = Collections.synchronizedList(new ArrayList<Bitmap>());   
    	mImagePaths = Collections.synchronizedList(new ArrayList<String>());
    	mSelectedImage = 0;    	
    	// Scale sizes start at the maximum dimensions and are replaced by GalleryThread once the
    	// real gallery size is measured.
    	mGalleryScaleHeight = getResources().getDimensionPixelSize(R.dimen.gallery_image_max_height);
    	mGalleryScaleWidth = getResources().getDimensionPixelSize(R.dimen.gallery_image_max_width);
    	mGalleryImageMinHeight = getResources().getDimensionPixelSize(R.dimen.gallery_image_min_height);
    	mGalleryImageMaxHeight = getResources().getDimensionPixelSize(R.dimen.gallery_image_max_height);
    	mGalleryImageMaxWidth = getResources().getDimensionPixelSize(R.dimen.gallery_image_max_width);
    	// Zero actual size guarantees that the first onGlobalLayout sees a size change and
    	// triggers a load.
    	mGalleryActualHeight = 0;
    	mGalleryActualWidth = 0;    	
    	mIPAddress = "-";
		
    	// Settings are updated first because the folder paths read on the next lines come from
    	// them; a folder that cannot be created only produces a toast and startup continues.
    	Settings.updateSettings(this);
    	if (!MemoryUtils.createDirectory(Settings.getFolderPath(this)))
    		Toast.makeText(this, this.getResources().getString(R.string.cannot_create_directory), Toast.LENGTH_LONG).show();
    	if (Settings.isSpyCamWildlifeProduct(this))
    	{
    		if (!MemoryUtils.createDirectory(Settings.getManifestFolderPath(this)))
    			Toast.makeText(this, this.getResources().getString(R.string.cannot_create_directory), Toast.LENGTH_LONG).show();
    		if (!MemoryUtils.createDirectory(Settings.getNotificationFolderPath(this)))
    			Toast.makeText(this, this.getResources().getString(R.string.cannot_create_directory), Toast.LENGTH_LONG).show();
    	}
		
    	// Needs the adapter and lists created above, because it binds the adapter to the gallery.
    	initUI();
    	
    	// Final so the anonymous runnable below can pass the product-specific update text to
    	// ValidateCopy.
    	final String s;
    	if (Settings.isLiveStreamProduct(this))
    		s = getResources().getString(R.string.update_text_live_stream);
    	else if (Settings.isRemoteControlProduct(this))
    		s = getResources().getString(R.string.update_text_remote_control);
    	else if (Settings.isGroovyCamProduct(this))
    		s = getResources().getString(R.string.update_text_groovy_cam);
    	else if (Settings.isBabyCamProduct(this))
    		s = getResources().getString(R.string.update_text_baby_cam);
    	else if (Settings.isBabyCamReceiverProduct(this))
    		s = getResources().getString(R.string.update_text_baby_cam_receiver);
    	else
    		s = getResources().getString(R.string.update_text);
    	
    	// Defaults to false when the activity was launched without extras.
    	boolean auto_start = false;
    	Bundle extras = getIntent().getExtras();
		if(extras != null)
			auto_start = extras.getBoolean(this.getResources().getString(R.string._autoStartModeKey));
    	
    	if (!auto_start)
    	{
	    	// The thread only posts back to mHandler, so ValidateCopy is constructed on the UI
	    	// thread after onCreate has returned rather than during it. The && short-circuits:
	    	// doEULA runs only if doLicense returns false, and doUpdateText only if both return
	    	// false.
	    	new Thread(new Runnable() 
			{
				public void run() 
				{
					mHandler.post(new Runnable() 
					{
						public void run()
						{						
							mValidateCopyCallback = new MyValidateCopyCallback();
							mValidateCopy = new ValidateCopy(Start.this,
															 mHandler,
															 mValidateCopyCallback,
															 "SECuRETCamBETASettings",
															 getResources().getInteger(R.integer._disChannel),
															 Settings.isDemoProduct(Start.this),
															 Settings.getSlideLockKey(Start.this),
															 s,
															 getResources().getString(R.string.upgrade_text),
															 false);							
							if (!mValidateCopy.doLicense() && !mValidateCopy.doEULA())
								mValidateCopy.doUpdateText();
						}
					});					
				}
			}).start();
    	}
    	else
    	{
    		// Auto-start bypasses validation entirely and enables Start directly.
    		enableStartButton();
    	}    		
    	
    	if (getResources().getBoolean(R.bool._useGetJar) && Settings.isDemoProduct(Start.this))
		{
	    	try 
	    	{
				mGJContext = GetJarManager.createContext(
														getResources().getString(R.string._authToken), 
														Start.this, 
														new RewardsReceiver(mHandler, Start.this, "SECuRETCamBETASettings")
														);
				mRewardPage = new GetJarPage(mGJContext);
			} 
	    	catch (InterruptedException e) 
	    	{
				e.printStackTrace();
			}
		}

    	// Exactly one interstitial field is created, chosen by the distribution channel;
    	// requestNewInterstitial and onKeyDown apply the same channel test, so they only ever
    	// touch the field that exists.
    	if (Settings.isDemoProduct(Start.this))
    	{
    		if (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disAmazon))
    		{
    			if (Settings.isLiveStreamProduct(this))
    				AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY_LIVE_STREAM");
    			else if (Settings.isRemoteControlProduct(this))
    				AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY_REMOTE_CONTROL");
    			else if (Settings.isGroovyCamProduct(this))
    				AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY_GROOVY_CAM");
    			else if (Settings.isBabyCamProduct(this))
    				AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY_BABY_CAM");
    			else    			
    				AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
    			mInterstitialAmazon = new com.amazon.device.ads.InterstitialAd(this);
    		}
    		else
    		{
		    	mInterstitialAd = new InterstitialAd(this);
		    	if (Settings.isLiveStreamProduct(this))
		    		mInterstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_LIVE_STREAM");
		    	else if (Settings.isRemoteControlProduct(this))
		    		mInterstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_REMOTE_CONTROL");
		    	else if (Settings.isGroovyCamProduct(this))
		    		mInterstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_GROOVY_CAM");
		    	else if (Settings.isBabyCamProduct(this))
		    		mInterstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID_BABY_CAM");
		    	else    			
		    		mInterstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");		    	
    		}
        	// Loading starts at launch so an ad may be ready by the time the user presses back.
        	requestNewInterstitial();    				
    	}
    	
		// loadSettings has not run yet (it runs in onResume), so auto-dim is read straight from
		// preferences before forwarding to camtest01 in auto-start mode.
		if (auto_start)
		{
			SharedPreferences settings = getSharedPreferences("SECuRETCamBETASettings", Context.MODE_PRIVATE);
	    	mAutoDim = settings.getBoolean(this.getResources().getString(R.string._autoScreenDimKey), this.getResources().getBoolean(R.bool._autoScreenDimDef));
	    	
			Intent i = new Intent(this, camtest01.class);
	    	i.putExtra(this.getResources().getString(R.string._autoStartModeKey), true);    	
	    	i.putExtra(this.getResources().getString(R.string._autoScreenDimKey), mAutoDim);		    	
	    	startActivityForResult(i, ACTIVITY_START);
		}
    } 
    
    /**
     * Set by loadImages and cleared by loadSettings; while true, layout passes without a size
     * change do not reload the gallery.
     */
    private boolean  						mLoadedImages = false;    
    /**
     * Placeholder bitmaps built in onResume and nulled in onPause: mEmpty for unreadable or blank
     * slots, mRefresh for positions not loaded yet, mVideo for video without a thumbnail,
     * mManifest for manifest files.
     */
    private Bitmap  						mEmpty;
    private Bitmap  						mRefresh;
    private Bitmap  						mVideo;
    private Bitmap  						mManifest;
    /**
     * Current thumbnail target size, clamped by GalleryThread from the measured gallery size
     * within the min and max dimensions below.
     */
    private int 							mGalleryScaleHeight;
    private int 							mGalleryScaleWidth;
    private int 							mGalleryActualHeight;
    private int 							mGalleryActualWidth;
    private int 							mGalleryImageMinHeight;
    private int 							mGalleryImageMaxHeight;
    private int 							mGalleryImageMaxWidth;
    /**
     * Number of gallery slots from preferences; the adapter always reports this count and
     * GalleryThread pads the lists up to it.
     */
    private int 							mImageCount;
    private int 							mSelectedImage;
    private boolean 						mShowGallery;
	private List<Bitmap> 					mImages;
	private List<String> 					mImagePaths;
	private ImagesAdapter 					mImagesAdapter;	
	/**
	 * Survives initUI rebuilds so a rotated layout gets its Start button re-enabled.
	 */
	private boolean 						mStartEnabled = false;
	/**
	 * Lets initUI call loadSettings after a configuration change without duplicating the call that
	 * onResume makes during first startup.
	 */
	private boolean 						mResumedOnce = false;
	private boolean							mAmazonLoaded = false;
	
	/**
	 * Both listener variants finish the activity once the ad goes away, which is how back ends the
	 * demo after an ad. The Amazon branch records readiness in mAmazonLoaded; the other branch is
	 * checked with isLoaded in onKeyDown.
	 */
	private void requestNewInterstitial() 
	{
		if (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disAmazon))
		{			
			mInterstitialAmazon.setListener(new DefaultAdListener()
			{
				@Override
				public void onAdLoaded(Ad ad, AdProperties adProperties) 
				{
					mAmazonLoaded = true;
				}
								
				@Override
				public void onAdDismissed(Ad ad) 
				{
					// Exceptions from finish are swallowed so an ad callback cannot crash the app.
					try { Start.this.finish(); } catch (Exception ex) {}									
				}
			});
			
			mInterstitialAmazon.loadAd();
		}
		else
		{			
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() 
			{				 						
				@Override
				public void onAdClosed() 
				{
					try { Start.this.finish(); } catch (Exception ex) {}
				}
				
				@Override
				public void onAdLeftApplication() { try { Start.this.finish(); } catch (Exception ex) {} } 
			});						
		}
	}
	
	// In the demo, back shows a loaded interstitial first; closing it finishes the activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returning true consumes the back press so the activity stays until the ad closes; when
		// no ad is ready the key falls through to super and back behaves normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && Settings.isDemoProduct(this))
		{
			if (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disAmazon))
			{
				if (mAmazonLoaded)
				{
					// The ad is shown 250 ms later through the handler rather than inside the key
					// event itself.
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run() 
						{		
							mInterstitialAmazon.showAd();			
						}
					}, 250);
					return true;
				}
			}
			else
			{
				if (mInterstitialAd.isLoaded())
				{
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run() 
						{
							mInterstitialAd.show();
						}
					}, 250);
					return true;
				}
			}					
		}		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The whole layout is re-inflated for the new configuration; initUI then restores Start
	 * enablement, WiFi status and preferences from the activity's fields.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);				
		initUI();	 
	}
	
	/**
	 * Inflates the layout and wires every control; because it runs again on each configuration
	 * change, any state shown on screen must be reapplied from fields at its end.
	 */
	private void initUI()
	{
		this.setContentView(R.layout.start);
		
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
        {
			// The action bar title drops the word DEMO from the app name, and the in-layout title
			// row and its dividers are hidden since the action bar replaces them.
			StaticWraps.ActionBarWrap.setTitle(this, this.getResources().getString(R.string.app_name).replace("DEMO", "").trim());
	        findViewById(R.id.start_vi_title_divider_1).setVisibility(View.GONE);
	        LinearLayout ll = (LinearLayout)findViewById(R.id.start_ll_title);
	        ll.setVisibility(View.GONE);
	        findViewById(R.id.start_vi_title_divider_2).setVisibility(View.GONE);
        }
		
		// On screens wider than the cap, these rows get a fixed width instead of filling the
		// parent; e.g. with a 600 px cap on an 800 px display they become 600 px wide.
		int max_layout_width = getResources().getDimensionPixelSize(R.dimen.max_layout_width);
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		if (width > max_layout_width)
		{
			LinearLayout.LayoutParams lp = 
				 new LinearLayout.LayoutParams(max_layout_width, LinearLayout.LayoutParams.FILL_PARENT);
			RadioGroup rg  = (RadioGroup)findViewById(R.id.start_rg_phonecam_or_webcam);
			rg.setLayoutParams(lp);
			LinearLayout ll = (LinearLayout)findViewById(R.id.start_ll_wifi_status);
			ll.setLayoutParams(lp);
			ll = (LinearLayout)findViewById(R.id.start_ll_remote_control);
			ll.setLayoutParams(lp);
		}
		
		// Same cap logic with its own width for the baby-cam receiver panel.
		int max_receiver_width = getResources().getDimensionPixelSize(R.dimen.max_receiver_width);		
		if (width > max_receiver_width)
		{
			LinearLayout.LayoutParams lp = 
				 new LinearLayout.LayoutParams(max_receiver_width, LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout ll = (LinearLayout)findViewById(R.id.start_ll_babycam_receiver);
			ll.setLayoutParams(lp);
		}
		
		ImageButton sets = (ImageButton)findViewById(R.id.start_bt_settings);
		sets.setOnClickListener(new OnClickListener() 
		{				
			public void onClick(View view) 
			{
				Intent i = new Intent(Start.this, Settings.class);
				startActivityForResult(i, ACTIVITY_SETTINGS);		           
			}
		});
		
		final Button start = (Button)findViewById(R.id.start_bt_start);
		start.setOnClickListener(new OnClickListener() 
		{				
			public void onClick(View view) 
			{									
				// First press with the warning preference on shows a dialog; OK saves the
				// show-again choice and launches, Cancel launches nothing. mShownWarning1 is set
				// either way, so the next press launches directly.
				if (mShowWarning1 && !mShownWarning1)
				{
					LayoutInflater factory = LayoutInflater.from(Start.this);
				    final View showAgainView = factory.inflate(R.layout.show_again, null);
				    final CheckBox cb = (CheckBox)showAgainView.findViewById(R.id.show_again_cb_show_again);
					AlertDialog alert = new AlertDialog.Builder(Start.this).create();
					alert.setView(showAgainView);
					alert.setCancelable(true);
					alert.setIcon(Start.this.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
					alert.setTitle(Start.this.getResources().getString(R.string.warning));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, Start.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
					{							
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
							
							// save settings
							SharedPreferences settings = getSharedPreferences("SECuRETCamBETASettings", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// A ticked box means do not show again, hence the stored value is its
							// inverse.
							editor.putBoolean(Start.this.getResources().getString(R.string._showWarningOnStartKey), !cb.isChecked());
							editor.commit();
																				
							Intent i = new Intent(Start.this, camtest01.class);
							i.putExtra(Start.this.getResources().getString(R.string._quickStartKey), false);
							i.putExtra(BUNDLE_IP, mIPAddress);
							startActivityForResult(i, ACTIVITY_START);		           
						}
					});
					alert.setButton(AlertDialog.BUTTON_NEGATIVE, Start.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
					{						
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					});
					alert.show();
					mShownWarning1 = true;
				}
				else
				{
					Intent i = new Intent(Start.this, camtest01.class);
					i.putExtra(Start.this.getResources().getString(R.string._quickStartKey), false);
					i.putExtra(BUNDLE_IP, mIPAddress);
					startActivityForResult(i, ACTIVITY_START);		           
				}														
			}
		});
		
		// Long press starts camtest01 in quick-start mode only when that preference is on, without
		// the IP extra; returning true always consumes the long press so no normal click follows.
		start.setOnLongClickListener(new OnLongClickListener() 
		{			
			@Override
			public boolean onLongClick(View arg0) 
			{
				if (mQuickStart)
				{								
					Intent i = new Intent(Start.this, camtest01.class);
					i.putExtra(Start.this.getResources().getString(R.string._quickStartKey), true);
					startActivityForResult(i, ACTIVITY_START);		           
				}				
				return true;
			}
		});
		
		// Start stays disabled on every fresh layout until enableStartButton runs, either from
		// validation or from the mStartEnabled check at the end of this method.
		start.setEnabled(false);
		
		ImageButton help = (ImageButton)findViewById(R.id.start_bt_help);
		help.setOnClickListener(new OnClickListener() 
		{				
			public void onClick(View view) 
			{
				showHelp();
			}
		});
		
		ImageButton ib = (ImageButton)findViewById(R.id.start_bt_scan);
		// Scanning needs API level ECLAIR_MR1 or later; below that the button and its whole row
		// are hidden.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR_MR1)
		{
			ib.setOnClickListener(new OnClickListener() 
		    {				
				public void onClick(View view) 
				{
					Intent i = new Intent(Start.this, UPnPScanner.class);
					startActivityForResult(i, ACTIVITY_UPNP_SCANNER);		           
				}
			});
		}
		else if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR_MR1)
		{
			ib.setVisibility(View.GONE);
			LinearLayout ll = (LinearLayout)findViewById(R.id.start_ll_scan);
			ll.setVisibility(View.GONE);
		}
		
		// Opens Settings directly on the webcam preference screen through the prefScreen extra.
		ib = (ImageButton)findViewById(R.id.start_bt_manual);
		ib.setOnClickListener(new OnClickListener() 
		{				
			public void onClick(View view) 
			{		
				Intent i = new Intent(Start.this, Settings.class);
				i.putExtra("prefScreen", Start.this.getResources().getString(R.string._webcamSettingsKey));
				startActivityForResult(i, ACTIVITY_SETTINGS);		           
			}
		});
		
		LinearLayout ll;
		// Chooses the panel set by product: remote control shows its SMS help panel, other
		// products outside the four streaming-type ones show the phone/webcam selector, and the
		// four streaming-type ones show the WiFi status panel.
		if ((!Settings.isLiveStreamProduct(this)) && (!Settings.isGroovyCamProduct(this))
																&& (!Settings.isBabyCamProduct(this))
																&& (!Settings.isBabyCamReceiverProduct(this)))
		{
			if (Settings.isRemoteControlProduct(this))
			{
				ImageView iv = (ImageView)findViewById(R.id.start_iv_title);
				iv.setImageResource(R.drawable.title_remote_control);
				RadioGroup rg = (RadioGroup)findViewById(R.id.start_rg_phonecam_or_webcam);
				rg.setVisibility(View.GONE);
				ll = (LinearLayout)findViewById(R.id.start_ll_wifi_status);
				ll.setVisibility(View.GONE);
				ll = (LinearLayout)findViewById(R.id.start_ll_remote_control);
				ll.setVisibility(View.VISIBLE);
				
				// SMS format and example help
				Button bt = (Button)findViewById(R.id.start_bt_photo_sms_format);
				bt.setOnClickListener(new OnClickListener() 
				{				
					public void onClick(View view) 
					{
						// Each button shows a fixed help string from resources in a plain alert.
						GeneralUtils.showAlert(Start.this, 0, null, Start.this.getResources().getString(R.string.photo_sms_format), false, null);
					}
				});
				bt = (Button)findViewById(R.id.start_bt_photo_sms_example);
				bt.setOnClickListener(new OnClickListener() 
				{				
					public void onClick(View view) 
					{
						GeneralUtils.showAlert(Start.this, 0, null, Start.this.getResources().getString(R.string.photo_sms_example), false, null);
					}
				});
				bt = (Button)findViewById(R.id.start_bt_video_sms_format);
				bt.setOnClickListener(new OnClickListener() 
				{				
					public void onClick(View view) 
					{
						GeneralUtils.showAlert(Start.this, 0, null, Start.this.getResources().getString(R.string.video_sms_format), false, null);
					}
				});
				bt = (Button)findViewById(R.id.start_bt_video_sms_example);
				bt.setOnClickListener(new OnClickListener() 
				{				
					public void onClick(View view) 
					{
						GeneralUtils.showAlert(Start.this, 0, null, Start.this.getResources().getString(R.string.video_sms_example), false, null);
					}
				});
			}
			else
			{
				RadioGroup rg = (RadioGroup)findViewById(R.id.start_rg_phonecam_or_webcam);
				rg.setVisibility(View.VISIBLE);
				ll = (LinearLayout)findViewById(R.id.start_ll_wifi_status);
				ll.setVisibility(View.GONE);
				ll = (LinearLayout)findViewById(R.id.start_ll_remote_control);
				ll.setVisibility(View.GONE);
				TextView tv = (TextView)findViewById(R.id.start_tv_receiving_from);
				tv.setText(getResources().getString(R.string.webcam_settings));
			}
		}
		else
		{
			ImageView iv = (ImageView)findViewById(R.id.start_iv_title);
			if (Settings.isLiveStreamProduct(this))
				iv.setImageResource(R.drawable.title_live_stream);
			else if (Settings.isGroovyCamProduct(this))
				iv.setImageResource(R.drawable.title_groovy_cam);
			else if (Settings.isBabyCamProduct(this))
				iv.setImageResource(R.drawable.title_baby_cam);
			else if (Settings.isBabyCamReceiverProduct(this))
				iv.setImageResource(R.drawable.title_baby_cam_receiver);
			RadioGroup rg = (RadioGroup)findViewById(R.id.start_rg_phonecam_or_webcam);
			rg.setVisibility(View.GONE);
			ll = (LinearLayout)findViewById(R.id.start_ll_wifi_status);
			ll.setVisibility(View.VISIBLE);
			// The receiver product hides the last two status rows and relabels the source heading.
			if (Settings.isBabyCamReceiverProduct(this))
			{
				ll = (LinearLayout)findViewById(R.id.start_ll_wifi_status_row_4);
				ll.setVisibility(View.GONE);
				ll = (LinearLayout)findViewById(R.id.start_ll_wifi_status_row_5);
				ll.setVisibility(View.GONE);
				TextView tv = (TextView)findViewById(R.id.start_tv_receiving_from);
				tv.setText(getResources().getString(R.string.webcam_settings_2));
			}
			ll = (LinearLayout)findViewById(R.id.start_ll_remote_control);
			ll.setVisibility(View.GONE);
		}
		
		// ll now points at the beta row and is not reassigned by the upgrade block, so the demo
		// check below toggles this row; alpha 180 of 255 makes it a translucent dark strip.
		ll = (LinearLayout)findViewById(R.id.start_ll_beta);
		ll.setBackgroundColor(Color.argb(180, 20, 20, 20));
		
		// Upgrade opens the shared upgrade flow with channel, links and product details from
		// resources; when the flag is off the button and its divider are hidden.
		if (getResources().getBoolean(R.bool._showUpgradeButton))
		{
			Button bt = (Button)findViewById(R.id.start_bt_upgrade);
			bt.setOnClickListener(new OnClickListener() 
			{				
				public void onClick(View view) 
				{
					GeneralUtils.doUpgrade(Start.this,
										   getResources().getInteger(R.integer._disChannel),
										   Start.this.getResources().getString(R.string.get_pro_version),
								 		   Start.this.getResources().getString(R.string._appLink),
								 		   Start.this.getResources().getString(R.string._slideMeLink),
								 		   "",
								 		   mRewardPage,
								 		   Start.this.getResources().getString(R.string._productId),
								 		   Start.this.getResources().getString(R.string._productName),
								 		   Start.this.getResources().getString(R.string._productDescription),
								 		   Start.this.getResources().getInteger(R.integer._productCost),
								 		   false);								         
				}			
			});
		}
		else
    	{
	    	findViewById(R.id.start_vi_button_divider).setVisibility(View.GONE);	    	
	    	Button bt = (Button)findViewById(R.id.start_bt_upgrade);
	    	bt.setVisibility(View.GONE);
    	}    	
		
		if (Settings.isDemoProduct(this))
		{
			ll.setVisibility(View.VISIBLE);
		}
		else
		{			
			ll.setVisibility(View.GONE);						
		}
		
		// The same adapter instance is rebound, so bitmaps already loaded survive a layout
		// rebuild.
		Gallery gl = (Gallery)findViewById(R.id.start_gl_gallery);
        gl.setAdapter(mImagesAdapter);  
        gl.setOnItemClickListener(onImageClick);
        gl.setOnItemSelectedListener(onImageSelected);
        
		// mWThr is non-null only between onResume and onPause; doWiFiStatus is called on it after
		// a rebuild because the new status views start empty.
		if (mWThr != null)
			mWThr.doWiFiStatus();
        if (mStartEnabled)
        	enableStartButton();
        // Skipped during onCreate because onResume will call loadSettings anyway; after that, each
        // rebuild needs it to refill the radio buttons, labels and gallery visibility.
        if (mResumedOnce)
        	loadSettings();
	}
	
	/**
	 * Runs on every layout pass of the view tree. Usable size is the gallery size minus padding,
	 * e.g. a 200 px tall gallery with 10 px padding gives 190; any change from the stored size, or
	 * a gallery never loaded, starts loadImages.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener ()
	{
		public void onGlobalLayout() 
		{
			Gallery gl = (Gallery)findViewById(R.id.start_gl_gallery);
			int height = gl.getHeight() - getResources().getDimensionPixelSize(R.dimen.gallery_image_padding);
			int width = gl.getWidth() - getResources().getDimensionPixelSize(R.dimen.gallery_image_padding);
			boolean sizeChange = false;
			if (height != mGalleryActualHeight || width != mGalleryActualWidth)
			{
				mGalleryActualHeight = height;
				mGalleryActualWidth = width;
				sizeChange = true;
			}			
			if (mShowGallery && (!mLoadedImages || sizeChange))
			{
				loadImages();				
			}
		}
    }; 	
	
	/**
	 * Background loader: clears both shared lists, clamps the thumbnail size, collects captures
	 * newest first up to mImageCount, optionally decodes them, and pads the lists to mImageCount.
	 * isActive is checked between steps so loadImages or onPause can stop it early.
	 */
	class GalleryThread implements Runnable
    {
    	Start							mCtx;
    	volatile boolean				isActive;
    	
    	GalleryThread(Start ctx) throws Exception
    	{
    		mCtx = ctx;
    		isActive = true;    		
    	}
    	
    	public void run()
    	{
    		// Gives this worker thread a Looper; loop() is never called, so no messages are
    		// processed on it.
    		Looper.prepare();
    		
    		try
    		{
    			mImagePaths.clear();
    			mImages.clear();    			
    			// Height is clamped on both sides and width only from above; e.g. with a 60 px
    			// minimum and a 150 px maximum, a measured 40 px height becomes 60 and 190 becomes
    			// 150.
    			int height = mGalleryActualHeight;
    			int width = mGalleryActualWidth;
    			if (height < mGalleryImageMinHeight)
    				height = mGalleryImageMinHeight;
    			if (height > mGalleryImageMaxHeight)
    				height = mGalleryImageMaxHeight;
    			if (width > mGalleryImageMaxWidth)
    				width = mGalleryImageMaxWidth;
    			mGalleryScaleHeight = height;
    			mGalleryScaleWidth = width;
    			
    			// Notifies at once so the gallery redraws against the emptied lists before the
    			// scan starts.
    			if (isActive)
    			{
    				runOnUiThread(new Runnable() 
					{
						public void run()
						{
							if (mImagesAdapter != null)
								mImagesAdapter.notifyDataSetChanged();
						}
					});
    			}
	    		    			
	    		if (isActive && MemoryUtils.externalMemoryAvailable())
	    		{
		    		File home = new File(Settings.getFolderPath(mCtx));
		    		if (home.listFiles(new CaptureFilter()).length > 0)
				    {
						File[] files = home.listFiles(new CaptureFilter());
						// newest first
						Arrays.sort(files, new Comparator<File>()
						{
						    public int compare(File f1, File f2)
						    {
						    	// Comparing f2 to f1 gives descending modification time, so the
						    	// newest capture gets position 0.
						    	return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
						    } 
						 } );
						
						for (File file : files) 
						{
							if (!isActive)
								break;													
							
							// Paths are always recorded; bitmaps only when pre-caching, so with
							// pre-caching off mImages stays empty and the adapter decodes each
							// item from its path.
							mImagePaths.add(file.getAbsolutePath());																					
							if (mPreCacheImages)
							{
								try
								{
									// Files with a picture extension get an image thumbnail;
									// everything else the filter accepted is treated as video.
									if (MemoryUtils.checkExtInList(file, mCtx.getResources().getStringArray(R.array.picture)))
									{
										mImages.add(createImageForGallery(file.getAbsolutePath()));
									}
									else
									{
										mImages.add(createVideoThumbnailForGallery(file.getAbsolutePath()));
									}
								}
								catch (OutOfMemoryError e)
								{
									// On out-of-memory the slot gets the empty placeholder so both
									// lists keep the same length, the user is told, and scanning
									// stops; the padding loop below fills the remaining slots.
									mImages.add(mEmpty);
									runOnUiThread(new Runnable() 
									{
										public void run()
										{
											Toast.makeText(mCtx, mCtx.getResources().getString(R.string.mini_gallery_memory), Toast.LENGTH_LONG).show();											
										}
									});
									break;
								}
							}
							// The size is checked after each add, so at most mImageCount paths are
							// collected.
							if (mImagePaths.size() >= mImageCount)
								break;
							else
							{									
								// Intermediate refreshes every 15 items, e.g. at 15, 30 and 45,
								// let the gallery fill progressively during long scans.
								if (isActive && (mImagePaths.size() % 15) == 0)
								{
									runOnUiThread(new Runnable() 
									{
										public void run()
										{
											if (mImagesAdapter != null)
												mImagesAdapter.notifyDataSetChanged();
										}
									});									
								}
							}
						}			    			    			
				    }
	    		}
	    		
	    		if (isActive)
	    		{
			    	// Pads to exactly mImageCount entries because the adapter reports that count;
			    	// e.g. 20 slots and 7 captures add 13 blank paths. Blank paths make a click
			    	// show help instead of file options.
			    	for (int i = mImagePaths.size(); i < mImageCount; i++)
					{
			    		mImagePaths.add("");
			    		if (mPreCacheImages)
			    			mImages.add(mEmpty);
					}
	    		}	    		  
    		}
			catch (Exception e) 
			{				
				e.printStackTrace();
			}
			
			// Final refresh after both success and a caught exception, unless this loader was
			// cancelled.
			if (isActive)
			{
				runOnUiThread(new Runnable() 
				{
					public void run()
					{
						if (mImagesAdapter != null)
							mImagesAdapter.notifyDataSetChanged();
					}
				});	 
			}								
    	}
    }
	
	/**
	 * Accepts a name when its extension appears in the picture or film resource arrays; the
	 * directory and name are rebuilt into a File only for that extension check.
	 */
	class CaptureFilter implements FilenameFilter 
	{
		public boolean accept(File dir, String name) 
		{
			File file = new File(dir.getAbsolutePath() + "/" + name);
			return (MemoryUtils.checkExtInList(file, Start.this.getResources().getStringArray(R.array.picture)) ||
					MemoryUtils.checkExtInList(file, Start.this.getResources().getStringArray(R.array.film)));
		}
	}	
	
	/**
	 * Remembers the selected position so loadImages can restore it after a reload; nothing
	 * selected resets it to the first item.
	 */
	private OnItemSelectedListener onImageSelected = new OnItemSelectedListener()
    {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) 
		{
			mSelectedImage = position;
		}
		
		public void onNothingSelected(AdapterView<?> parent) 
		{
			mSelectedImage = 0;
		}
    };
    
    /**
     * Reads the path under the list lock because GalleryThread may be changing the list. A blank
     * or out-of-range slot shows help; otherwise a dialog offers view, delete and share, whose
     * indexes 0, 1 and 2 follow the order of alertChoices.
     */
    private OnItemClickListener onImageClick = new OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) 
		{
			String path = "";
			synchronized (mImagePaths)
			{
				if (position < mImagePaths.size())
					path = mImagePaths.get(position);
			}
			if (!path.equalsIgnoreCase(""))
			{
				final File file = new File(path);
				// The file can have disappeared since the scan, so existence is checked before
				// offering any action.
				if (file == null || !file.exists())
				{
					Toast.makeText(Start.this, getResources().getString(R.string.could_not_locate_image), Toast.LENGTH_LONG).show();
				}
				else
				{					
		            AlertDialog.Builder alt_bld = new AlertDialog.Builder(Start.this);						
		            alt_bld.setIcon(Settings.getAppIcon(Start.this));
		            alt_bld.setTitle(Start.this.getResources().getString(R.string.app_name));
		            alt_bld.setCancelable(true);
		            CharSequence[] alertChoices = 
		            {
		             getResources().getString(R.string.view),
	                 getResources().getString(R.string.delete_capture),
	                 getResources().getString(R.string.share)
		            };					
		            alt_bld.setSingleChoiceItems(alertChoices, 0, new DialogInterface.OnClickListener() 
		            {
		               public void onClick(DialogInterface dialog, int item) 
		               {                               	
		               	switch (item)
		               	{
		               		case 0:
		               		{
			               		Intent i = new Intent(Intent.ACTION_VIEW);		               		
			               		if (file.getName().startsWith("manifest."))
			               		{
			               			i.setDataAndType(Uri.fromFile(file), "text/plain");
			               		}
			               		else
			               		{
			               			if (MemoryUtils.checkExtInList(file, getResources().getStringArray(R.array.picture)))
			                			i.setDataAndType(Uri.fromFile(file), "image/*");		               				
			               			else
			               				i.setDataAndType(Uri.fromFile(file), "video/*");		               				
			               		}		               		
			               		// A missing viewer app would throw from startActivity; it is
			               		// turned into a toast.
			               		try { startActivity(i); } catch (Exception ex) { Toast.makeText(Start.this, getResources().getString(R.string.could_not_start_activity_for_intent), Toast.LENGTH_LONG).show(); }
			               		break;			               		
		               		}
		               		case 1:
		               		{		
				            	AlertDialog alert = (new AlertDialog.Builder(Start.this)).create();
				            	alert.setIcon(Start.this.getResources().getDrawable(android.R.drawable.ic_dialog_alert));
				            	alert.setTitle(Start.this.getResources().getString(R.string.warning));
				            	alert.setCancelable(true);
				            	alert.setMessage(Start.this.getResources().getString(R.string.sure_delete_capture));
				                alert.setButton(AlertDialog.BUTTON_POSITIVE, Start.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() 
				                {
				                    public void onClick(DialogInterface dialog, int id) 
				                    {					                						                		
				                		dialog.cancel();
				                		// The return value of delete is ignored; loadImages
				                		// rescans the folder so the gallery shows the current
				                		// contents either way.
				                		file.delete();
				                		loadImages();
				                    }
				                });				                
				                alert.setButton(AlertDialog.BUTTON_NEGATIVE, Start.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() 
				                {
				                    public void onClick(DialogInterface dialog, int id) 
				                    {					                						                		
				                		dialog.cancel();
				                    }
				                });
				                alert.show();	                		           			
		               			break;			
			               	}
		               		case 2:
		               		{
		               			Intent i = new Intent(Intent.ACTION_SEND);
		               			if (file.getName().startsWith("manifest."))
			               		{
		               				i.setType("text/plain");
			               		}
			               		else
			               		{
			               			if (MemoryUtils.checkExtInList(file, getResources().getStringArray(R.array.picture)))
			               				i.setType("image/*");
			               			else
			               				i.setType("video/*");
			               		}				               		
			               		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			               		try { startActivity(Intent.createChooser(i, getResources().getString(R.string.share))); } catch (Exception ex) { Toast.makeText(Start.this, getResources().getString(R.string.could_not_start_activity_for_intent), Toast.LENGTH_LONG).show(); }
			               		break;			               		
		               		}
		               		default:
		               			break;
		               	}
	                  	// Single-choice items do not dismiss the dialog themselves, so it is
	                  	// closed after every choice.
	                  	dialog.cancel();
	               }
		            });
		            
		            AlertDialog alert = alt_bld.create();
		            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
	                {
	                    public void onClick(DialogInterface dialog, int id) 
	                    {					                						                		
	                		dialog.cancel();
	                    }
	                });
		            alert.show();               			            		
				}
			}
			else
			{
				GeneralUtils.showHelp(Start.this, getResources().getString(R.string.images_will_appear_here), false, null);
			}
		}
    };
    
    /**
     * Item count is mImageCount, independent of how far the loader has got; positions not yet in
     * the lists show the refresh placeholder, so a partly loaded gallery still has its full
     * length.
     */
    public class ImagesAdapter extends BaseAdapter 
	{
		private Context			mCtx;		 
		int 					mGalleryItemBackground;
		         
	    public ImagesAdapter(Context c) 
	    {
	        mCtx = c;
	        // Reads the theme's gallery item background once; recycle returns the TypedArray to
	        // the system.
	        TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
	        mGalleryItemBackground = a.getResourceId(
	                R.styleable.Gallery1_android_galleryItemBackground, 0);
	        a.recycle();
	    }
	     
	    public int getCount() 
	    {
	        return mImageCount;
	    }
	     
	    public Object getItem(int position) 
	    {
	        return position;
	    }
	     
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	     
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        // A new ImageView is built for every position.
	        ImageView iv = new ImageView(mCtx);
	        Bitmap bm = mRefresh;
	        try 
        	{
	        	if (mPreCacheImages)
	        	{
	        		// Size check and get run under the list lock so the loader cannot clear the
	        		// list between them.
	        		synchronized (mImages)
	        		{
			        	if (position < mImages.size()) 
			            {	        			
			        		bm = mImages.get(position);	            
			            }
			            else
			            {
			            	bm = mRefresh;
			            }
	        		}
	        	}
	        	else
	        	{
	        		synchronized (mImagePaths)
	        		{
		        		if (position < mImagePaths.size())
			            {
		        			// Without pre-caching each call decodes from the path: picture
		        			// extension gives an image thumbnail, film extension a video one,
		        			// anything else, including blank padding paths, the empty placeholder.
		        			if (MemoryUtils.checkExtInList(new File(mImagePaths.get(position)), getResources().getStringArray(R.array.picture)))
				            {			            	
		        				bm = createImageForGallery(mImagePaths.get(position));
				            }
				            else if (MemoryUtils.checkExtInList(new File(mImagePaths.get(position)), getResources().getStringArray(R.array.film)))
				            {			            	
				            	bm = createVideoThumbnailForGallery(mImagePaths.get(position));
				            }
				            else
				            {
				            	bm = mEmpty;
				            }
			            }
			            else
			            {
			            	bm = mRefresh;
			            }	        		
	        		}
	        	}	            
        	}
            catch (Exception e) 
            { 
            	// Any failure while producing the bitmap falls back to the refresh placeholder.
            	bm = mRefresh;
            }
	        // Every bitmap is fitted to the current scale size, which may have changed since it
	        // was decoded.
	        iv.setImageBitmap(GeneralUtils.getTargetBitmap(bm, mGalleryScaleHeight, mGalleryScaleWidth));
	        iv.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));	         
	        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);	         
	        iv.setBackgroundResource(mGalleryItemBackground);	 
	        return iv;
	    }
	}
    
    /**
     * Applies stored preferences to the current views; it runs from onResume and, after the first
     * resume, from every initUI.
     */
    private void loadSettings()
    {
    	SharedPreferences settings = this.getSharedPreferences("SECuRETCamBETASettings", Context.MODE_PRIVATE);
    	
    	RadioGroup rg  = (RadioGroup)findViewById(R.id.start_rg_phonecam_or_webcam);
    	// The listener is removed while the radio buttons are set from preferences, so these
    	// programmatic changes neither save settings nor show the camera-change warning; it is
    	// attached again below.
    	rg.setOnCheckedChangeListener(null);
    	
    	RadioButton rb  = (RadioButton)findViewById(R.id.start_rb_phonecam);
    	// Both buttons come from the same boolean: true checks the phone camera, false the webcam.
    	rb.setChecked(settings.getBoolean(this.getResources().getString(R.string._phonecamOrWebcamKey), this.getResources().getBoolean(R.bool._phonecamOrWebcamDef)));
    	
    	rb  = (RadioButton)findViewById(R.id.start_rb_webcam);
    	rb.setChecked(!settings.getBoolean(this.getResources().getString(R.string._phonecamOrWebcamKey), this.getResources().getBoolean(R.bool._phonecamOrWebcamDef)));
    	
    	final Button start = (Button)findViewById(R.id.start_bt_start);
    	// rb is the webcam button here. Only when it is unchecked and the product is not the
    	// receiver does the button read Start with the camera icon; otherwise it reads Receive and
    	// the receiver panel is shown.
    	if (!rb.isChecked() && !Settings.isBabyCamReceiverProduct(this))
    	{
    		start.setText(getResources().getString(R.string.start));
			start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_menu_camera), null, null, null);
			LinearLayout ll = (LinearLayout)findViewById(R.id.start_ll_babycam_receiver_wrap);
			ll.setVisibility(View.GONE);
    	}
    	else
    	{
    		start.setText(getResources().getString(R.string.receive));
			start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_menu_play_clip), null, null, null);
			LinearLayout ll = (LinearLayout)findViewById(R.id.start_ll_babycam_receiver_wrap);
			ll.setVisibility(View.VISIBLE);
    	}
		
    	// On a user change the choice is saved first, then the button label, gallery and receiver
    	// panel follow the selected source.
    	rg.setOnCheckedChangeListener(new OnCheckedChangeListener() 
        {				
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				saveSettings();				
        		
    	    	RadioButton rb = (RadioButton)findViewById(R.id.start_rb_webcam);
        		if (rb.isChecked())
        		{        			        			        			        			
        			// The webcam warning appears once per activity instance; only OK saves the
        			// show-again choice, so dismissing it by back leaves the preference unchanged.
        			if (mShowWarning2 & !mShownWarning2)
        			{
	        			LayoutInflater factory = LayoutInflater.from(Start.this);
	        		    final View showAgainView = factory.inflate(R.layout.show_again, null);
	        		    TextView tv = (TextView)showAgainView.findViewById(R.id.show_again_tv_title);
	        		    tv.setText(getResources().getString(R.string.remote_cam_info));
	        		    final CheckBox cb = (CheckBox)showAgainView.findViewById(R.id.show_again_cb_show_again);
	        			AlertDialog alert = new AlertDialog.Builder(Start.this).create();
	        			alert.setView(showAgainView);
	        			alert.setCancelable(true);
	        			alert.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
	        			alert.setTitle(getResources().getString(R.string.warning));
	        			alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
	        			{							
	        				public void onClick(DialogInterface dialog, int id) 
	        				{
	        					dialog.cancel();
	        					
	        					// save settings
	        					SharedPreferences settings = getSharedPreferences("SECuRETCamBETASettings", Context.MODE_PRIVATE);
	        					SharedPreferences.Editor editor = settings.edit();
	        					editor.putBoolean(getResources().getString(R.string._showWarningOnCameraChangeKey), !cb.isChecked());
	        					editor.commit();
	        				}
	        			});	        			
	        			alert.show();
	        			mShownWarning2 = true;
        			}
        			start.setText(getResources().getString(R.string.receive));
        			start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_menu_play_clip), null, null, null);
        			Gallery gl = (Gallery)findViewById(R.id.start_gl_gallery);
        			// Receiving from the webcam always hides the gallery, whatever the
        			// mini-gallery preference says.
        			gl.setVisibility(View.GONE);
        			LinearLayout ll = (LinearLayout)findViewById(R.id.start_ll_babycam_receiver_wrap);
        			ll.setVisibility(View.VISIBLE);
        		}
        		else 
        		{
        			start.setText(getResources().getString(R.string.start));
        			start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_menu_camera), null, null, null);
        			Gallery gl = (Gallery)findViewById(R.id.start_gl_gallery);
        			if (mShowGallery)
        			{
        				gl.setVisibility(View.VISIBLE);
        			}
        			LinearLayout ll = (LinearLayout)findViewById(R.id.start_ll_babycam_receiver_wrap);
        			ll.setVisibility(View.GONE);
        		}
			}
		});
    	
    	mExitOnBack = settings.getBoolean(this.getResources().getString(R.string._exitOnBackKey), this.getResources().getBoolean(R.bool._exitOnBackDef));    	
    	mQuickStart = settings.getBoolean(this.getResources().getString(R.string._quickStartKey), this.getResources().getBoolean(R.bool._quickStartDef));
		mAutoDim = settings.getBoolean(this.getResources().getString(R.string._autoScreenDimKey), this.getResources().getBoolean(R.bool._autoScreenDimDef));
    	mShowWarning1 = settings.getBoolean(this.getResources().getString(R.string._showWarningOnStartKey), this.getResources().getBoolean(R.bool._showWarningOnStartDef));
    	mShowWarning2 = settings.getBoolean(this.getResources().getString(R.string._showWarningOnCameraChangeKey), this.getResources().getBoolean(R.bool._showWarningOnCameraChangeDef));
    	mPort = settings.getString(this.getResources().getString(R.string._portKey), this.getResources().getString(R.string._portDef));
    	mAudPort = settings.getString(this.getResources().getString(R.string._audioPortKey), this.getResources().getString(R.string._audioPortDef));
		// WiFi is switched on automatically only for these three products and only if it was off;
		// mAppEnabledWiFi records that, so onDestroy switches off only what this activity switched
		// on.
		if ((Settings.isLiveStreamProduct(this) || Settings.isGroovyCamProduct(this) || Settings.isBabyCamProduct(this)) && 
			settings.getBoolean(this.getResources().getString(R.string._autoWifiOnKey), this.getResources().getBoolean(R.bool._autoWifiOnDef)))
		{
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled())
			{
				wifiManager.setWifiEnabled(true);
				mAppEnabledWiFi = true;
			}
		}
		mShowGallery = settings.getBoolean(this.getResources().getString(R.string._miniGalleryKey), this.getResources().getBoolean(R.bool._miniGalleryDef));
		// The receiver product never shows the mini gallery.
		if (Settings.isBabyCamReceiverProduct(this))
    		mShowGallery = false;
		// The slot count is stored as a string, so a non-numeric value would make parseInt throw
		// here.
		mImageCount = Integer.parseInt(settings.getString(this.getResources().getString(R.string._miniGalleryItemsKey), this.getResources().getString(R.string._miniGalleryItemsDef)));
		mPreCacheImages = settings.getBoolean(this.getResources().getString(R.string._preCacheImagesKey), this.getResources().getBoolean(R.bool._preCacheImagesDef));		
		Gallery gl = (Gallery)findViewById(R.id.start_gl_gallery);
		if (mShowGallery)
		{
			// Clearing mLoadedImages forces the next layout pass to load images even without a
			// size change.
			mLoadedImages = false;
			gl.setVisibility(View.VISIBLE);
			ViewTreeObserver vto = gl.getViewTreeObserver(); 
	        vto.addOnGlobalLayoutListener(layoutListener);			
		}
		else
		{
			gl.setVisibility(View.GONE);
		}
		// The webcam choice overrides the gallery setting applied just above.
		if (rb.isChecked())
		{
			gl.setVisibility(View.GONE);
		}
    }
    
    /**
     * Stores only the phone-camera/webcam choice; the other flags are written by Settings or the
     * warning dialogs.
     */
    private void saveSettings()
    {
    	SharedPreferences settings = this.getSharedPreferences("SECuRETCamBETASettings", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	RadioButton rb  = (RadioButton)findViewById(R.id.start_rb_phonecam);
    	editor.putBoolean(this.getResources().getString(R.string._phonecamOrWebcamKey), rb.isChecked());
    	editor.commit();
    }
    
    /**
     * Restores the selection when still in range, stops the previous loader and joins its thread
     * on the caller's thread, then starts a new one, so two loaders never fill the shared lists at
     * the same time.
     */
    private void loadImages()
    {
    	Gallery gl = (Gallery)findViewById(R.id.start_gl_gallery);
    	if (mSelectedImage < mImageCount)
 			gl.setSelection(mSelectedImage);
    	if (mGThr != null)
			mGThr.isActive = false;
		if (mThread != null)
		{
			try 
			{
				mThread.join();
			} 
			catch (InterruptedException e) 
			{
			}
		}
		try
		{				
			mGThr = new GalleryThread(this);
			mThread = new Thread(mGThr);			
			mThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Marked loaded even if starting the thread failed, so layout passes without a size change
		// will not retry.
		mLoadedImages = true;	
    }
    
    /**
     * Placeholder version for drawable resources; it sizes to the maximum gallery dimensions
     * because it runs in onResume before any measured size is known.
     */
    private Bitmap createImageForGallery(int thumb)
    {    	
    	Bitmap bm = GeneralUtils.getScaledBitmap(this, thumb, mGalleryImageMaxHeight);
		return GeneralUtils.getTargetBitmap(bm, mGalleryImageMaxHeight, mGalleryImageMaxWidth);
    }
	
	/**
	 * Manifest files get the fixed manifest icon; other paths use the platform thumbnail helper on
	 * ECLAIR or later, or scale the file directly on older systems. A null result becomes the
	 * empty placeholder.
	 */
	private Bitmap createImageForGallery(String path)
    {    		
    	File file = new File(path);
    	Bitmap rbm = null;    	
    	if (file.getName().startsWith("manifest."))
    	{
    		rbm = mManifest;
    	}
    	else
    	{
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
	    	{		
				rbm = StaticWraps.PicThumbnailWrap.getMiniThumbnail(this, path, mGalleryScaleHeight, mGalleryScaleWidth);
	    	}
			else
	    	{    	
				Bitmap bm = GeneralUtils.getScaledBitmap(path, mGalleryScaleHeight);
				rbm = GeneralUtils.getTargetBitmap(bm, mGalleryScaleHeight, mGalleryScaleWidth);
	    	}
    	}
    	if (rbm == null)
    		rbm = mEmpty;
		return rbm;
    }
	
	/**
	 * Video thumbnails need ECLAIR or later; older systems, and any null result, get the generic
	 * video placeholder.
	 */
	private Bitmap createVideoThumbnailForGallery(String path)
    {    		
    	File file = new File(path);
    	Bitmap rbm;
    	if (file.getName().startsWith("manifest."))
    	{
    		rbm = mManifest;
    	}
    	else
    	{
	    	if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
	    		rbm = StaticWraps.VidThumbnailWrap.getMiniThumbnail(this, path, mGalleryScaleHeight, mGalleryScaleWidth);
	    	else
	    		rbm = mVideo;
    	}
    	if (rbm == null)
    		rbm = mVideo;
		return rbm;
    }
	
	private boolean  						mAppEnabledWiFi = false;
	
	/**
	 * Also sets mStartEnabled so initUI can enable the new button after a rebuild.
	 */
	private void enableStartButton()
	{
		Button start = (Button)findViewById(R.id.start_bt_start);		
		start.setEnabled(true);
		mStartEnabled = true; 
	}
	
    protected void onDestroy()
    {
    	super.onDestroy();
		// Switches WiFi off only when the auto-off preference is set, it is currently on, and this
		// activity was the one that switched it on.
		if (Settings.isLiveStreamProduct(this) || Settings.isGroovyCamProduct(this) || Settings.isBabyCamProduct(this))
		{
			SharedPreferences settings = this.getSharedPreferences("SECuRETCamBETASettings", Context.MODE_PRIVATE);
			if (settings.getBoolean(this.getResources().getString(R.string._autoWifiOffKey), this.getResources().getBoolean(R.bool._autoWifiOffDef)))
			{
				WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled())
				{
					if (mAppEnabledWiFi)
						wifiManager.setWifiEnabled(false);
				}
			}
		}
		mValidateCopy = null;
    }
    
    public void onResume()
    {
    	super.onResume();    	
    	// Placeholders are recreated on every resume because onPause nulls them, and they are
    	// built before loadSettings, which can schedule a gallery load that uses them.
    	mRefresh = createImageForGallery(R.drawable.refresh_large);
    	mEmpty = createImageForGallery(R.drawable.camera_large);
		mVideo = createImageForGallery(R.drawable.video_large);
		mManifest = createImageForGallery(R.drawable.manifest_large);
		
    	loadSettings();
    	
    	// A fresh status thread starts on every resume at minimum priority; onPause stops the
    	// previous one through its isActive flag.
    	if (Settings.isLiveStreamProduct(this) || Settings.isGroovyCamProduct(this) || Settings.isBabyCamProduct(this) || Settings.isBabyCamReceiverProduct(this))
    	{
		   	try
    		{    
	            mWThr = new MyWiFiStatusThread(this, mPort, true);
	            Thread t = new Thread(mWThr);
		        t.setPriority(Thread.MIN_PRIORITY);
		        t.start();
    		}
    		catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    	
    	mResumedOnce = true;
    }
    
    /**
     * Workers are only flagged to stop, not joined, so they finish on their own. Cached bitmaps
     * are dropped here while paths are kept; placeholders come back in onResume.
     */
    protected void onPause()
    {
    	super.onPause();        				
		if (mWThr != null)
		{
			mWThr.isActive = false;
			mWThr = null;
		}
		if (mGThr != null)
		{
			mGThr.isActive = false;
			mGThr = null;
		}
		mRefresh = null;
		mEmpty = null;
		mVideo = null;
		mManifest = null;
		mImages.clear();        				
    }
    
    /**
     * Records the trimmed IP for the Start buttons before forwarding the full status to the
     * activity.
     */
    class MyWiFiStatusThread extends WiFiStatusThread
    {
    	MyWiFiStatusThread(Context ctx, String port, boolean checkForAdditionalIPs) throws Exception
    	{
    		super(ctx, port, checkForAdditionalIPs);
    	}
    	
    	public void setWiFiStatus(final boolean enabled,
								  final boolean connected,
								  final String  ssid,
								  final String  ip,
								  final String  port)
    	{    		
    		mIPAddress = ip.trim();
    		Start.this.setWiFiStatus(enabled, connected, ssid, ip, port);    		
	   	}
    }
    
    /**
     * May be called from a worker thread, so the view updates are posted to the UI handler. The
     * port cell joins video and audio ports, e.g. "8080" with an audio port "8081" shows "8080 &
     * 8081"; the "-" placeholder is shown alone.
     */
    public void setWiFiStatus(final boolean enabled,
				   			  final boolean connected,
				   			  final String ssid,
				   			  final String ip,
				   			  final String port)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				ImageView iv = (ImageView)findViewById(R.id.start_iv_wifi_enabled);
				if (enabled)
					iv.setImageResource(R.drawable.on);
				else
					iv.setImageResource(R.drawable.off);
				
				iv = (ImageView)findViewById(R.id.start_iv_wifi_connected);
				if (connected)
					iv.setImageResource(R.drawable.on);
				else
					iv.setImageResource(R.drawable.off);
				
				TextView tv = (TextView)findViewById(R.id.start_tv_ssid_data);
				tv.setText(ssid);
				
				tv = (TextView)findViewById(R.id.start_tv_ip_data);				
				tv.setText(ip);
					
				tv = (TextView)findViewById(R.id.start_tv_port_data);
				if (!port.equalsIgnoreCase("-"))
					tv.setText(port  + " & " + mAudPort);
				else
					tv.setText(port);				
			}
		});    	           
    }
	
    /**
     * Settings can sit in the action bar on Honeycomb or later; Upgrade appears only in demo
     * builds, More apps only on the market channel, and the toggle only when the test flag is set.
     */
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);		
		MenuItem item = menu.add(Menu.NONE, SETTINGS_ID, Menu.NONE, this.getResources().getString(R.string.settings)).setIcon(android.R.drawable.ic_menu_preferences);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB)
		{
			StaticWraps.ActionBarWrap.setShowAsActionIfRoom(item);				        
        }
		if (Settings.isDemoProduct(this))
			menu.add(Menu.NONE, UPGRADE_ID, Menu.NONE, this.getResources().getString(R.string.upgrade)).setIcon(android.R.drawable.ic_menu_add);			
		menu.add(Menu.NONE, HELP_ID, Menu.NONE, this.getResources().getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, ABOUT_ID, Menu.NONE, this.getResources().getString(R.string.about)).setIcon(android.R.drawable.ic_menu_info_details);		
		if (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disMarket)) 
			menu.add(Menu.NONE, MORE_APPS_ID, Menu.NONE, this.getResources().getString(R.string.more_apps)).setIcon(android.R.drawable.ic_menu_more);			
		if (getResources().getBoolean(R.bool._testGetJar))
			menu.add(Menu.NONE, GETJAR_TOGGLE_ID, Menu.NONE, "Toggle GetJar Purchase").setIcon(android.R.drawable.ic_menu_compass);
		return true;
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{        
        switch (item.getItemId()) 
        {
        	case SETTINGS_ID:
        	{
        		Intent i = new Intent(this, Settings.class);
                startActivityForResult(i, ACTIVITY_SETTINGS);		
                return true;
        	}
        	case UPGRADE_ID:
        	{
        		GeneralUtils.doUpgrade(this,
        							   getResources().getInteger(R.integer._disChannel),
        							   getResources().getString(R.string.get_pro_version),
						 		   	   getResources().getString(R.string._appLink),
						 		   	   getResources().getString(R.string._slideMeLink),
						 		   	   "",
						 		   	   mRewardPage,
						 		   	   getResources().getString(R.string._productId),
									   getResources().getString(R.string._productName),
									   getResources().getString(R.string._productDescription),
									   getResources().getInteger(R.integer._productCost),
						 		   	   false);						         
        		return true;
        	}
        	case HELP_ID:
        	{
        		showHelp();
            	return true;
        	}
        	case ABOUT_ID:
        	{        		
        		// Skipped when validation never ran, as in auto-start mode, because the version
        		// number comes from mValidateCopy.
        		if (mValidateCopy != null)
        			GeneralUtils.doAbout(this, getResources().getString(R.string.app_name), Settings.getAppIcon(this), mValidateCopy.getVersion(), getResources().getInteger(R.integer._disChannel));        		
            	return true;
        	}
        	case MORE_APPS_ID:
        	{
        		GeneralUtils.doMoreApps(this);
            	return true;
        	}
        	case GETJAR_TOGGLE_ID:
        	{        		
        		// Flips the stored upgrade flag, then shows a non-cancelable dialog whose OK kills
        		// the process.
        		SharedPreferences settings = getSharedPreferences("SECuRETCamBETASettings", Context.MODE_PRIVATE);
        		boolean getJarUpgraded = settings.getBoolean(this.getResources().getString(R.string._getJarUpgradedKey), this.getResources().getBoolean(R.bool._getJarUpgradedDef));
        		SharedPreferences.Editor editor = settings.edit();
    			editor.putBoolean(this.getResources().getString(R.string._getJarUpgradedKey), !getJarUpgraded);
    			editor.commit();
    			AlertDialog alert = (new AlertDialog.Builder(this)).create();
        		alert.setCancelable(false);
    			alert.setIcon(Settings.getAppIcon(this));
    			alert.setTitle(this.getResources().getString(R.string.app_name));
        		if (!getJarUpgraded)
        			alert.setMessage(this.getResources().getString(R.string.getjar_upgraded));
        		else
        			alert.setMessage("Press OK to exit.");
        		alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {					                						                		
                    	Process.killProcess(Process.myPid());
                    }
                });
        		alert.show();
            	return true;
        	}
        	default:        		
        		return super.onMenuItemSelected(featureId, item); 
        }
	}
	
	/**
	 * The orientation camtest01 may have forced is released first. Results 1 and 2 finish only
	 * when exit-on-back is on, 3 and 5 always finish, 4 shows the end-of-demo alert, and any other
	 * code leaves the screen as is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == ACTIVITY_START)
	    {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			if ((resultCode == 1) || (resultCode == 2))
			{
				if (mExitOnBack)
					finish();
			}
			else if (resultCode == 3)
			{
				finish();
			}
			else if (resultCode == 5)
			{
				finish();
			}
			else if (resultCode == 4)
			{
				showEndOfDemoAlert();					
			}
		}
    }
    
    /**
     * Offers upgrade or restart; restart calls performClick on Start, so the same warning checks
     * and intent extras apply as for a manual press.
     */
    private void showEndOfDemoAlert()
    {
    	AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setIcon(Settings.getAppIcon(this));
        alert.setCancelable(true);
        alert.setTitle(getResources().getString(R.string.end_of_demo));
		alert.setMessage(getResources().getString(R.string.end_of_demo_text) + 
						 "\n\n" + 
						 getResources().getString(R.string.get_pro_version));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {
            	dialog.cancel();
				GeneralUtils.doUpgrade(Start.this,
									   Start.this.getResources().getInteger(R.integer._disChannel),
									   Start.this.getResources().getString(R.string.get_pro_version),
							 		   Start.this.getResources().getString(R.string._appLink),
							 		   Start.this.getResources().getString(R.string._slideMeLink),
							 		   "",
							 		   mRewardPage,
							 		   Start.this.getResources().getString(R.string._productId),
									   Start.this.getResources().getString(R.string._productName),
									   Start.this.getResources().getString(R.string._productDescription),
									   Start.this.getResources().getInteger(R.integer._productCost),
							 		   false);						         
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.restart), new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int id) 
				{					                						                		
					dialog.cancel();
					Button start = (Button)findViewById(R.id.start_bt_start);
					start.performClick();
		    }
			});
        alert.show();
    }
    
    /**
     * Product checks run in the same order as in onCreate, with the generic instructions as
     * fallback.
     */
    private void showHelp()
    {
    	if (Settings.isLiveStreamProduct(this))
			GeneralUtils.showHelp(this, getResources().getString(R.string.instruction_live_stream_text), false, null);
    	else if (Settings.isRemoteControlProduct(this))
    		GeneralUtils.showHelp(this, getResources().getString(R.string.instruction_remote_control_text), false, null);
		else if (Settings.isGroovyCamProduct(this))
			GeneralUtils.showHelp(this, getResources().getString(R.string.instruction_groovy_cam_text), false, null);
		else if (Settings.isBabyCamProduct(this))
			GeneralUtils.showHelp(this, getResources().getString(R.string.instruction_baby_cam_text), false, null);
		else if (Settings.isBabyCamReceiverProduct(this))
			GeneralUtils.showHelp(this, getResources().getString(R.string.instruction_baby_cam_receiver_text), false, null);
		else
			GeneralUtils.showHelp(this, getResources().getString(R.string.instruction_text), false, null);
    }
    
    /**
     * Asks for a push server address and always ends in camtest01: Enter adds the address as the
     * pushServer extra, Cancel launches without it.
     */
    private void doEnterServer()
	{
		LayoutInflater factory = LayoutInflater.from(this);
	    View serverView = factory.inflate(R.layout.password, null);
	    final EditText serverText = (EditText)serverView.findViewById(R.id.password_et_password);
		// Removing the transformation shows the typed address in clear text, although the layout
		// is the password one.
		serverText.setTransformationMethod(null);
	    TextView tv = (TextView)serverView.findViewById(R.id.password_tv_title);
	    tv.setText(getResources().getString(R.string.enter_address_of_push_server));
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setIcon(Settings.getAppIcon(this));
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setView(serverView);
        alert.setCancelable(true);	
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.enter), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {					                						                		
        		dialog.cancel();
        		Intent i = new Intent(Start.this, camtest01.class);
				i.putExtra(Start.this.getResources().getString(R.string._quickStartKey), false);				
				i.putExtra("pushServer", serverText.getText().toString());
				startActivityForResult(i, ACTIVITY_START);		           		                		
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int id) 
            {					                						                		
        		dialog.cancel();
        		Intent i = new Intent(Start.this, camtest01.class);
				i.putExtra(Start.this.getResources().getString(R.string._quickStartKey), false);
				startActivityForResult(i, ACTIVITY_START);		           		                		
            }
        });
        alert.show();                         		           		            	
	}
	
	/**
	 * Receives the validation outcome. noNeed and allow both enable Start, and allow then runs the
	 * EULA step and update text; dontAllow leaves Start disabled, shows the message in the beta
	 * text view and opens the upgrade flow with a trial-specific text on the trial channel.
	 */
	private class MyValidateCopyCallback implements IValidateCopyCallback
	{
		public void noNeed()
		{
			enableStartButton();
		}
		public void allow()
		{
			enableStartButton();	       		   	    		  
    	    if (mValidateCopy != null && !mValidateCopy.doEULA()) 	    	    	
    	    	mValidateCopy.doUpdateText();
		}
		public void dontAllow(String message)
		{
			TextView tv = (TextView)findViewById(R.id.start_tv_beta);
			tv.setText(message);
			tv.setVisibility(View.VISIBLE);
			String text = getResources().getString(R.string.no_license); 
			if (getResources().getInteger(R.integer._disChannel) == getResources().getInteger(R.integer._disTrial))
				text = getResources().getString(R.string.end_of_trial_license); 
			GeneralUtils.doUpgrade(Start.this,
								   getResources().getInteger(R.integer._disChannel),
								   text,
							 	   getResources().getString(R.string._appLink),
							 	   getResources().getString(R.string._slideMeLink),
							 	   "",
							 	   mRewardPage,
							 	   getResources().getString(R.string._productId),
								   getResources().getString(R.string._productName),
								   getResources().getString(R.string._productDescription),
								   getResources().getInteger(R.integer._productCost),
								   true);
		}
	}	
}

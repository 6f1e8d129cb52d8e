/*
 * Main screen of the receiver app. It picks a TV or phone theme and layout, counts launches in
 * shared preferences and requires agreement to the terms before use. onCreate reads the launch
 * count and the agreed flag and registers a Wi-Fi state receiver, which onDestroy unregisters.
 * onStart starts the background service, shows or hides the activation dialog through a Handler,
 * and shows the statement dialog until agreement is stored. Billing callbacks from the base class
 * use the launch count to choose between a purchase dialog and an ad, and two back presses within
 * two seconds exit.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.obtazo.MediaHomeReceiver.image.FileManager;
import com.obtazo.MediaHomeReceiver.util.CommonLog;
import com.obtazo.MediaHomeReceiver.util.CommonUtil;
import com.obtazo.MediaHomeReceiver.util.LocalDataManager;
import com.obtazo.MediaHomeReceiver.util.LogFactory;
import com.obtazo.MediaHomeReceiver.util.WifiStateReceiver;

import java.util.Date;
import java.util.List;

public class MainActivity extends BillingHandlerActivity {

	static final String TAG = "SplashActivity";
	public static final String eulaUrl = "https://login.vendor.example/api/website/feedback?client_id=suite-mobile&type=eula";
	public static final String privacyUrl = "https://login.vendor.example/api/website/feedback?client_id=suite-mobile&type=privacy";
	private static final String NeroKnowHowPackageName = "com.obtazo.ngst.android";
	AlertDialog mAlertDialog;
	private Button btnNotNow,btnGetNotifications;
	private View viewReceiveMessage;
	private Menu menu;
    private static final String KEY_AGREED="LISENCEAGREED";
    private static final String KEY_LAUNCHTIMES_SERVICE ="LAUNCHTIMES_SERVICE";

    private static final CommonLog log = LogFactory.createLog();
	private WifiStateReceiver wifiReceiver;

	/**
	 * The purchase offer is considered on every launch whose count is a multiple of this value;
	 * see isLaunchTenTimes and queryFinished.
	 */
	final private int PURCHASEDIALOG_SHOW_TIMES = 10;
	private static final int POPUP_PARENT_ACTIVITY_DIALOG = 1;
	private static final int HIDE_PARENT_ACTIVITY_DIALOG = 2;
	private static final String KEY_LAUNCHTIMES = "LAUNCHTIMES";
	
	private AlertDialog parentActivityDialog;
	/**
	 * Created as a field initializer, so the Handler binds to the main thread's looper, the thread
	 * on which the activity is constructed.
	 */
	private MainActivityHandler mHandler = new MainActivityHandler();
	
	private boolean isResumed = false;
	private boolean isAdShowed = false;
    private boolean mIsCreating = false;
    private long launchTime = 0;
    private boolean licenseAgreed=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	mIsCreating = true;
        log.d("MainActivity onCreate");

		// The theme has to be set before super.onCreate for it to apply to the window.
		if (CommonUtil.isTV(this)){
			setTheme(R.style.TvTheme);
		} else {
			setTheme(R.style.AppTheme);
		}
    	super.onCreate(savedInstanceState);
		if(CommonUtil.isTV(this)){
			setContentView(R.layout.tv_layout);
		} else {
			setContentView(R.layout.main_layout);
			Toolbar toolbar = findViewById(R.id.toolbar);
			if (toolbar != null){
				setActionBar(toolbar);
				getActionBar().setDisplayHomeAsUpEnabled(false);
			}
		}

		FileManager.setSaveRootDir(getCacheDir().getAbsolutePath());

        // Increments the stored launch count now, so launchTime is already current when the
        // billing callbacks read it.
        appLaunched();
        // Must be read before onStart, which shows the statement dialog while licenseAgreed is
        // false.
        getLicenseAgreed();

		Button aboutBtn = findViewById(R.id.about_button);
		if (aboutBtn != null){
			aboutBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, AboutActivity.class);
					MainActivity.this.startActivity(intent);
				}
			});
		}

		Button helpButton = findViewById(R.id.help_button);
		if (helpButton != null){
			helpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, WebActivity.class);
					intent.putExtra("KEY_NOTIFICATION_URL", "https://help.vendor.example/category/receiver-2/?framework=yes&pop=false");
					MainActivity.this.startActivity(intent);
				}
			});
		}

		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		wifiReceiver = new WifiStateReceiver(this);
		IntentFilter itFilter = new IntentFilter();
	    itFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
	    itFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	    itFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	    registerReceiver(wifiReceiver, itFilter);

        mIsCreating = false;
		viewReceiveMessage=findViewById(R.id.receiveMessage);
		if (viewReceiveMessage!=null){
			// Visibility comes from a static flag on SplashActivity. Both buttons clear the flag
			// so the panel stays hidden for the rest of the process, and both reset the
			// LocalDataManager launch count, which is separate from the one kept by appLaunched.
			// They differ only in the stored canReceiveMessage value and in the permission call.
			viewReceiveMessage.setVisibility(SplashActivity.mIsNeedShowReceiveMessageDialog?View.VISIBLE:View.INVISIBLE);
			btnGetNotifications=findViewById(R.id.btnGetNotifications);
			btnNotNow=findViewById(R.id.btnNotNow);
			btnGetNotifications.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SplashActivity.mIsNeedShowReceiveMessageDialog=false;
					viewReceiveMessage.setVisibility(View.GONE);
					getNotificationPermission();
					LocalDataManager.getSingleton().putAppLaunchCount(MainActivity.this, 0);
					LocalDataManager.getSingleton().putCanReceiveMessage(MainActivity.this, true);
					LocalDataManager.getSingleton().putIsCheckTenTimes(MainActivity.this, true);
				}
			});
			btnNotNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SplashActivity.mIsNeedShowReceiveMessageDialog=false;
					viewReceiveMessage.setVisibility(View.GONE);
                    LocalDataManager.getSingleton().putAppLaunchCount(MainActivity.this, 0);
					LocalDataManager.getSingleton().putCanReceiveMessage(MainActivity.this, false);
					LocalDataManager.getSingleton().putIsCheckTenTimes(MainActivity.this, true);
				}
			});
		}
    }

	@Override
	protected void onStart() {
        log.d("MainActivity onStart");

		try {
			// The service intent carries an action, so the explicit package is needed: starting a
			// service with an implicit intent throws on Android 5 and later. Any failure to start
			// is only printed.
			Intent svc = new Intent(MediaHomeReceiverService.STARTDEVICE);
			svc.setPackage(getPackageName());
			startService(svc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();

		//set current activity
		((MediaHomeReceiverApplication)getApplication()).currentActivity = MainActivity.class.getName();

		// Posting to the Handler defers the dialog until after onStart returns, and it then runs
		// in order on the main thread's queue.
		if (MediaHomeReceiverApplication.getInstance().isParentActivation){
			mHandler.sendEmptyMessage(POPUP_PARENT_ACTIVITY_DIALOG);
		}else{
			mHandler.sendEmptyMessage(HIDE_PARENT_ACTIVITY_DIALOG);
		}
        // licenseAgreed is only set true by the Agree button, so the dialog reappears on every
        // onStart until the user agrees.
        if (!licenseAgreed) {
            showStatementDialog();
        }
        isAdShowed = false;
	}

	/**
	 * Shares mAlertDialog with showStatementDialog. The image's click listener reads the field
	 * when tapped, so it dismisses whichever dialog was stored there last.
	 */
	private void showAlertDialog(){
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		final View dialogView = layoutInflater.inflate(R.layout.dialog_show_nsp_view,null);
		final ImageView imgPlayStore = dialogView.findViewById(R.id.imgViewAppStore);
		String title = getResources().getString(R.string.app_name);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
		dialogBuilder.setTitle(title);
		dialogBuilder.setNegativeButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		//set click listener for imageView
		imgPlayStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAlertDialog != null) {
					mAlertDialog.dismiss();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obtazo.streamingplayer&referrer=utm_source%3DApp%26utm_medium%3Ddescription%26utm_campaign%3DNMHREC"));
				startActivity(intent);
			}
		});
		mAlertDialog = dialogBuilder.create();
		mAlertDialog.setView(dialogView);
		mAlertDialog.show();

	}

    /**
     * The dialog is shown before its window content is replaced, because AlertDialog installs its
     * own content when shown. It is not cancelable, so only Cancel, which finishes the activity,
     * or Agree can close it.
     */
    private void showStatementDialog(){
        if (mAlertDialog != null) mAlertDialog.dismiss();
        mAlertDialog=new AlertDialog.Builder(this).create();
        mAlertDialog.show();

        mAlertDialog.setCancelable(false);
        Window window=mAlertDialog.getWindow();
        if (window!=null){
            window.setContentView(R.layout.statement_dialog_intimate);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams=window.getAttributes();
            layoutParams.width= FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height= FrameLayout.LayoutParams.WRAP_CONTENT;
            // Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone;
            // dimAmount 0.35 sets how dark the backdrop gets.
            layoutParams.flags=WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.35f;
            window.setAttributes(layoutParams);
            TextView tvMessage=window.findViewById(R.id.tv_1);
            TextView tvCancel=window.findViewById(R.id.tv_cancel);
            Button btnAgree=window.findViewById(R.id.bt_agree);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                    MainActivity.this.finish();
                    return;
                }
            });
            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is stored before the dialog closes, so later onStart calls and
                    // relaunches skip the dialog.
                    setLicenseAgreed();

                    mAlertDialog.cancel();
                }
            });

            tvMessage.setText(R.string.statement_agreement_str);
            setPolicyLink(tvMessage,this);
			// Without LinkMovementMethod, the spans added by setPolicyLink would be drawn but
			// would not respond to taps.
			tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }
		/**
		 * LinkBuilder finds the two replace strings within the statement text and makes them
		 * tappable; each opens WebActivity with the EULA or privacy URL as its extra.
		 */
		private static void setPolicyLink(TextView txtStatement, final Context context) {

		Link termLink = new Link(context.getString(R.string.statement_term_replace))
				.setTextColor(Color.parseColor("#1AD1D1"))
				.setHighlightAlpha(0.4f)
				.setUnderlined(false)
				.setBold(false)
				.setOnClickListener(new Link.OnClickListener() {
					@Override
					public void onClick(String clickedText) {
						Intent showIntent = new Intent(context, WebActivity.class);
						showIntent.putExtra("KEY_NOTIFICATION_URL", eulaUrl);
						context.startActivity(showIntent);
					}
				});
		Link privacyLink = new Link(context.getString(R.string.statement_privacy_replace))
				.setTextColor(Color.parseColor("#1AD1D1"))
				.setHighlightAlpha(0.4f)
				.setUnderlined(false)
				.setBold(false)
				.setOnClickListener(new Link.OnClickListener() {
					@Override
					public void onClick(String clickedText) {
						Intent showIntent = new Intent(context, WebActivity.class);
						showIntent.putExtra("KEY_NOTIFICATION_URL", privacyUrl);
						context.startActivity(showIntent);
					}
				});

		LinkBuilder.on(txtStatement)
				.addLink(privacyLink)
				.addLink(termLink)
				.build();

	}

    @Override
    protected void onPause() {
        log.d("MainActivity onPause");
        // isResumed tracks whether the activity is currently in the foreground, between onResume
        // and onPause.
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        log.d("MainActivity onResume");
        super.onResume();
        isResumed = true;

        //set current activity
		((MediaHomeReceiverApplication)getApplication()).currentActivity = MainActivity.class.getName();
    }

     @Override
    protected void onStop() {
		super.onStop();
	}

    @Override
    protected void onDestroy() {
		super.onDestroy();

		// Both dialogs are dismissed here so no dialog window outlives the activity.
		unregisterReceiver(wifiReceiver);
		hideParentActivityDialog();
		if (mAlertDialog != null) mAlertDialog.dismiss();
	}

	/**
	 * Queries for activities that accept a bare ACTION_VIEW intent with no data, and returns true
	 * if at least one matches.
	 */
	private boolean canHandleViewAction(){
		Intent intent=new Intent(Intent.ACTION_VIEW);
		PackageManager pm = getPackageManager();
		List<ResolveInfo> res = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		return res.size() > 0;
	}

	/**
	 * Time of the previous back press. For example, a press at 0 ms shows a toast, a press at 1500
	 * ms exits, and a press at 2500 ms instead shows the toast again and restarts the window.
	 */
	Date mLastBackPress;
	@Override
	public void onBackPressed() {
		Date d = new Date();
		if (mLastBackPress == null) { /* first press */
			mLastBackPress = d;
			showToast(MainActivity.this, getString(R.string.prey_back_again_to_exit), Gravity.BOTTOM);
		} else {
			long diff = d.getTime() - mLastBackPress.getTime();
			mLastBackPress = d;
			if (diff < 2000) {/* quit */
				super.onBackPressed();
			} else { /* have press for too long */
				showToast(MainActivity.this, getString(R.string.prey_back_again_to_exit), Gravity.BOTTOM);
			}
		}
	}

	private static void showToast(Context context, String toastText, int gravity){
		Toast t = Toast.makeText(context, toastText, Toast.LENGTH_SHORT);
		t.setGravity(gravity, 0, 0);
		// On newer Android versions getView returns null for text toasts, so the background color
		// is only applied when a view exists.
		if (t.getView() != null) t.getView().setBackgroundColor(context.getResources().getColor(R.color.main_gray));
		t.show();
	}
	
	
	/*Parent Activity*/
	final class MainActivityHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes are posted from onStart; any other code is ignored.
			switch (msg.what) {
			case POPUP_PARENT_ACTIVITY_DIALOG:
				popupParentActivityDialog();
				break;
				
			case HIDE_PARENT_ACTIVITY_DIALOG:
				hideParentActivityDialog();
				break;
			}
		}
	}
	
	private void popupParentActivityDialog(){
		// Any dialog already showing is hidden first, so repeated onStart calls never stack two
		// copies.
		hideParentActivityDialog();
		String  pre_message = getResources().getString(R.string.update_or_online_activation);
		// The resource text contains a bracketed placeholder token, which is replaced with the
		// product name string.
		String message = pre_message.replace("[NERO_MEDIAHOME]", getResources().getText(R.string.nero_media_home));
		parentActivityDialog = new AlertDialog.Builder(MainActivity.this)
    	.setMessage(message)
    	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		})
    	.show();
	}
	
	private void hideParentActivityDialog(){
		if(parentActivityDialog == null){
			return;
		}
		if(parentActivityDialog.isShowing()){
			log.d("parentActivityDialog hide");
			parentActivityDialog.dismiss();
		}		
	}
	/*Parent Activity*/

	/*Billing*/
	public boolean shouldHandleBilling() {
		// TV builds never offer billing. Elsewhere it is offered only while removal is not
		// purchased and store setup has not failed, and onCreateOptionsMenu uses this to pick the
		// menu.
		if(CommonUtil.isTV(this)){
			return false;
		}
		return !CommonUtil.removeAdsPurchased && !CommonUtil.googleplay_init_failed;
	}
	
	private boolean isLaunchTenTimes(){
		// For example, launch counts 10 and 20 give true, while 1 and 11 give false.
		return launchTime % PURCHASEDIALOG_SHOW_TIMES == 0;
	}
	
	private void appLaunched(){		
		// Reads, increments and writes back the count; commit writes synchronously, so the first
		// launch stores 1 before the method returns.
		launchTime = getSharedPreferences(KEY_LAUNCHTIMES_SERVICE, MODE_PRIVATE).getLong(KEY_LAUNCHTIMES, 0);
		launchTime++;
		SharedPreferences.Editor editor = getSharedPreferences(KEY_LAUNCHTIMES_SERVICE, MODE_PRIVATE).edit();
		editor.putLong(KEY_LAUNCHTIMES, launchTime);
		editor.commit();

	}

    private void getLicenseAgreed() {
        licenseAgreed = getSharedPreferences(KEY_LAUNCHTIMES_SERVICE, MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    private void setLicenseAgreed() {
        licenseAgreed = true;
        SharedPreferences.Editor editor = getSharedPreferences(KEY_LAUNCHTIMES_SERVICE, MODE_PRIVATE).edit();
        editor.putBoolean(KEY_AGREED, true);
        editor.commit();
    }

	/**
	 * Called once the billing query completes. For example, on launch 10 with a known price the
	 * purchase dialog is shown, and on launch 10 with no price an ad is shown instead. Launch 1
	 * shows nothing, and launches 2 to 9 show an ad. The menu is then rebuilt so the purchase item
	 * matches the current state.
	 */
	public void queryFinished(boolean re_queried) {
		if (!CommonUtil.removeAdsPurchased) {
            if (isLaunchTenTimes()) {
                if (CommonUtil.removeAds_price != null){
                    showPurchaseDialog();
                } else {
                    showAds();
                }
            } else if (launchTime > 1) {
                showAds();
            }
        }
		invalidateOptionsMenu();
	}

	private void showAds(){
		// The ad is shown only after the consent flow finishes and runs this runnable, and only if
		// an ad has already loaded.
		AdsConsentHelper.getInstance().setOnFinishRunnable(new Runnable(){

			@Override
			public void run() {
				if (ReceiverAdsManager.getInstance().isLoaded()){
					ReceiverAdsManager.getInstance().show(MainActivity.this);
				}
			}
		});
		AdsConsentHelper.getInstance().updateConsent(this);
	}

	public void purchasedFinished(){
		invalidateOptionsMenu();
	}
	/*Billing*/

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		// The purchase variant of the menu adds the remove-ads item handled in
		// onOptionsItemSelected.
		if (shouldHandleBilling()){
			inflater.inflate(R.menu.more_actions_with_purchase, menu);
		} else {
			inflater.inflate(R.menu.more_actions, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_info:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.action_help:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("KEY_NOTIFICATION_URL", "https://help.vendor.example/category/receiver-2/?framework=yes&pop=false");
			startActivity(intent);
			break;
		case R.id.action_removeads:
			// Hands off to the base class's purchase flow; purchasedFinished later rebuilds the
			// menu.
			buyRemoveAds();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	// menu
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	private void launchIntent(String packageName){
		//start application
		Intent intent = null;
		// Any failure, whether resolving the package or starting the activity, is swallowed, so an
		// unknown or uninstalled package does nothing visible.
		PackageManager packageManager = getPackageManager();
		try {
			intent = packageManager.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
		}

		try {
			startActivity(intent);
		} catch (Exception e) {
		}

	}

	private void loadInterstitial(){
	}

	private void getNotificationPermission(){
	}

}

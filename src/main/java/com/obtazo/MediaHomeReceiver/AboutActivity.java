/*
 * Shows the about screen, picking a TV or phone theme and layout via CommonUtil.isTV, then wiring
 * the icon, the EULA and privacy buttons and the version label. The theme is set before
 * super.onCreate and the layout before any findViewById, since setEULA, setPrivacy and setVersion
 * each look up a view in it. Instance fields count icon taps, and a static flag records whether
 * the Firebase "test" topic was last subscribed or unsubscribed here.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obtazo.MediaHomeReceiver.util.CommonUtil;

import java.util.List;

public class AboutActivity extends Activity
{

	public static final String ID = "About";
	/**
	 * Start of the current tap burst in milliseconds; 0 makes the next tap always begin a new
	 * burst.
	 */
	private long currentTime = 0;
	private int currentCount = 0;
	private int MaxTime = 2000;
	/**
	 * Static, so it outlives this activity but resets with the process; it reflects only toggles
	 * made here, not the actual Firebase subscription.
	 */
	private static boolean isRegisteredToTest = false;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// The theme must be set before super.onCreate so the window is built with it.
		if (CommonUtil.isTV(this))
		{
			setTheme(R.style.TvTheme);
		} else
		{
			setTheme(R.style.AppTheme);
		}
        super.onCreate(savedInstanceState);

		if (CommonUtil.isTV(this))
		{
			setContentView(R.layout.tv_activity_about);
		} else
		{
			setContentView(R.layout.activity_about);
			Toolbar toolbar = findViewById(R.id.toolbar);
			if (toolbar!=null)
			{
				setActionBar(toolbar);
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setTitle(getResources().getString(R.string.about));
			}


		}

		// Six taps on the icon within MaxTime toggle the "test" push topic subscription.
		findViewById(R.id.imageViewIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// The window is measured from the burst's first tap: a tap at 1000 ms sets count
				// 1, and five more before 3000 ms reach 6 and toggle, while any tap at 3000 ms or
				// later restarts the count at 1.
				if(System.currentTimeMillis()-currentTime<MaxTime){
					currentCount++;
					if(currentCount>=6){
						// Clearing both fields makes the next tap open a fresh burst instead of
						// counting toward a seventh.
						currentCount = 0;
						currentTime = 0;
						String msg;
						if(isRegisteredToTest){
							// Any exception is ignored, and the flag still flips and the toast
							// still shows.
							try {
								FirebaseMessaging.getInstance().unsubscribeFromTopic("test");
							} catch (Exception e) {

							}
							msg = "unregistered from test channel";
						}else {
							try {
								FirebaseMessaging.getInstance().subscribeToTopic("test");
							} catch (Exception e) {

							}
							msg = "registered to test channel";
						}
						isRegisteredToTest = !isRegisteredToTest;
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					}
				}else{
					currentTime = System.currentTimeMillis();
					currentCount = 1;
				}
			}
		});


		setEULA();
		setPrivacy();
		setVersion();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the up arrow is acted on, yet every item returns true and counts as handled.
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	private void setEULA()
	{
		Button eula = findViewById(R.id.eula);
		eula.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// WebActivity receives the page address in this extra; the privacy button differs
				// only in the type query value.
				Intent intent = new Intent(AboutActivity.this, WebActivity.class);
				intent.putExtra("KEY_NOTIFICATION_URL", "https://login.vendor.example/api/website/feedback?client_id=YOUR_CLIENT_ID&type=eula");
				startActivity(intent);
			}
		});
	}

	private void setPrivacy()
	{
		Button privacy = findViewById(R.id.privacy);
		privacy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AboutActivity.this, WebActivity.class);
				intent.putExtra("KEY_NOTIFICATION_URL", "https://login.vendor.example/api/website/feedback?client_id=YOUR_CLIENT_ID&type=privacy");
				startActivity(intent);
			}
		});
	}

	private static void showToast(Context context, String text, int gravity)
	{
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		View view = toast.getView();
		view.setBackgroundColor(context.getResources().getColor(R.color.main_gray));
		toast.show();
	}

	private boolean canHandleViewAction()
	{
		PackageManager packageManager = getPackageManager();
		Intent i = new Intent(Intent.ACTION_VIEW);
		// True when any installed activity matches a bare ACTION_VIEW intent carrying no data.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(i, PackageManager.GET_INTENT_FILTERS);
		return activities.size() > 0;
	}


	private void setVersion()
	{
		// Stays empty if the package lookup fails, leaving the label as the app name plus a
		// trailing space.
		String versionName = "";
		try
		{
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			Log.d("AboutActivity", e.toString());
		}

		TextView versionTextView = findViewById(R.id.about_version);
		String version = getString(R.string.app_name) + " " + versionName;
		versionTextView.setText(version);
	}
}

/*
 * Creating this activity only sets the shared CommonUtil.googleplay_init_failed flag to true; its
 * two purchase methods have empty bodies.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Activity;
import android.os.Bundle;

import com.obtazo.MediaHomeReceiver.util.CommonUtil;

public class BillingHandlerActivity extends Activity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CommonUtil.googleplay_init_failed = true;
	}

	public  void showPurchaseDialog(){

	}

	public void buyRemoveAds(){

	}

}

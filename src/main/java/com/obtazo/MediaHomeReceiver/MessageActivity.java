/*
 * Builds its screen in code with no layout file: the whole content view is one TextView with
 * 32-pixel padding, which the push-message test reads back as the content's first child.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows a push message: KEY_NOTIFICATION_TITLE as the title, KEY_NOTIFICATION_MESSAGE below it. */
public class MessageActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("KEY_NOTIFICATION_TITLE"));
		TextView message = new TextView(this);
		message.setPadding(32, 32, 32, 32);
		message.setText(getIntent().getStringExtra("KEY_NOTIFICATION_MESSAGE"));
		setContentView(message);
	}
}

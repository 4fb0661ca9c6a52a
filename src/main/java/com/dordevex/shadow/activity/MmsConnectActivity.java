/*
 * On creation, starts an ACTION_SEND Intent carrying TypingActivity.file as a PNG stream and "Dark
 * Shadow" as the SMS body, then finishes at once, so this screen itself is never shown.
 */
package com.dordevex.shadow.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class MmsConnectActivity extends Activity {

	private String TAG = "MMS";
	String file;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra("sms_body", "Dark Shadow");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(TypingActivity.file));
		intent.setType("image/png");
		startActivity(intent);
		finish();
	}

}

/*
 * Shows the emoji screen and routes the user onward from it. Each of the four colour images starts
 * TypingActivity with a "color" extra naming that colour, and leaves this screen on the back
 * stack. A touch on the footer image passes the touch x position and a third of the display width
 * to Utility.callActivity, starts the Intent it returns and finishes this screen. Back returns to
 * MainActivity.
 */
package com.dordevex.shadow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class EmojiActivity extends Activity implements View.OnClickListener {
	Utility utility = new Utility();
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emoji);
		context = EmojiActivity.this;

		ImageView imgFooter = (ImageView) findViewById(R.id.imgFooter);
		imgFooter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DisplayMetrics metrics = new DisplayMetrics();

				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int pos = (int) event.getX();
				int w = metrics.widthPixels;
				// Display width is cut into thirds before the call. For example, 1080 px gives w =
				// 360, and callActivity builds its Intent from that and the touch x.
				w = w / 3;

				Intent i = utility.callActivity(context, pos, w);
				startActivity(i);
				finish();
				// Runs on whatever touch event arrives first, not only on a completed tap.
				// Returning false leaves the event unconsumed.
				return false;
			}
		});

		ImageView imgYellow = (ImageView) findViewById(R.id.imgYellow);
		imgYellow.setOnClickListener(this);
		ImageView imgBlue = (ImageView) findViewById(R.id.imgBlue);
		imgBlue.setOnClickListener(this);
		ImageView imgPink = (ImageView) findViewById(R.id.imgPink);
		imgPink.setOnClickListener(this);
		ImageView imgRed = (ImageView) findViewById(R.id.imgRed);
		imgRed.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves all four images. Only the value of the "color" extra differs between
		// them.
		Intent intent = new Intent(this, TypingActivity.class);
		String intentExtra = "color";
		switch (v.getId()) {
		case R.id.imgYellow:
			intent.putExtra(intentExtra, "Yellow");
			startActivity(intent);
			break;
		case R.id.imgBlue:
			intent.putExtra(intentExtra, "Blue");
			startActivity(intent);
			break;
		case R.id.imgPink:
			intent.putExtra(intentExtra, "Pink");
			startActivity(intent);
			break;
		case R.id.imgRed:
			intent.putExtra(intentExtra, "Red");
			startActivity(intent);
			break;

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, MainActivity is started explicitly, so back always
		// lands there.
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
}

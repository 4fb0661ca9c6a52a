/*
 * Turns the typed text into a picture and hands it to a share screen. The colour arrives as an
 * intent extra. Each share button first renders the picture and then starts the Facebook, Twitter
 * or MMS screen. The picture is shared through static fields: file holds the PNG on disk and
 * FacebookParams holds its bytes. The started screen reads these, so makePicture must finish
 * before startActivity.
 */
package com.dordevex.shadow.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Message screen. A button draws the typed message in the chosen colour into a PNG at file, puts
 * its bytes into FacebookParams as "picture" and opens the matching share screen.
 */
public class TypingActivity extends Activity implements View.OnClickListener {

	public static final String FacebookKey = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Static and shared by every instance, so each new picture overwrites the previous "picture"
	 * entry.
	 */
	public static Bundle FacebookParams = new Bundle();
	/**
	 * Null until the first button press; only makePicture assigns it.
	 */
	public static File file;

	String color;
	EditText txtMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typing);
		// The footer opens this screen without a colour.
		color = getIntent().getStringExtra("color");
		if (color == null) {
			color = "Yellow";
		}
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		findViewById(R.id.btnFacebook).setOnClickListener(this);
		findViewById(R.id.btnTwitter).setOnClickListener(this);
		findViewById(R.id.btnMms).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			makePicture();
		} catch (IOException e) {
			Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_LONG).show();
			return;
		}
		// MMS is the default, so btnMms, and any view id not listed below, falls through to it.
		Intent intent = new Intent(this, MmsConnectActivity.class);
		switch (v.getId()) {
		case R.id.btnFacebook:
			intent = new Intent(this, FacebookConnectActivity.class);
			break;
		case R.id.btnTwitter:
			intent = new Intent(this, TwitterConnectActivity.class);
			break;
		}
		startActivity(intent);
	}

	void makePicture() throws IOException {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32);
		// Yellow is the base colour, so any colour name other than the three checked draws in
		// yellow.
		paint.setColor(Color.YELLOW);
		if (color.equals("Blue")) {
			paint.setColor(Color.BLUE);
		} else if (color.equals("Pink")) {
			paint.setColor(Color.rgb(255, 105, 180));
		} else if (color.equals("Red")) {
			paint.setColor(Color.RED);
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(20, 20, 30));
		// One line, starting 20 px from the left with its baseline at y = 160 (half the 320 px
		// height); drawText does not wrap, so long text runs past the right edge.
		canvas.drawText(txtMessage.getText().toString(), 20, 160, paint);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Compressing into memory first lets the same bytes go both to the file and into
		// FacebookParams.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		file = new File(getExternalFilesDir(null), "shadow.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes.toByteArray());
		out.close();
		FacebookParams.putByteArray("picture", bytes.toByteArray());
	}
}

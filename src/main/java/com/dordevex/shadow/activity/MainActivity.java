/*
 * Launcher screen that inflates the main layout and wires its start button to open the palette
 * (EmojiActivity).
 */
package com.dordevex.shadow.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Home screen, the launcher. Its one button opens the colour palette.
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing here calls finish(), so this screen stays beneath the palette in the
				// back stack.
				startActivity(new Intent(MainActivity.this, EmojiActivity.class));
			}
		});
	}
}

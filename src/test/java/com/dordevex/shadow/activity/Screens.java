/*
 * Shared drivers for the activity tests. share renders a picture on a fresh message screen and
 * returns the intent of the screen it would start. waitFor polls for background results while
 * running the main looper.
 */
package com.dordevex.shadow.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Test helpers: the message screen's picture, and waiting for background work. */
class Screens {

	/** Types the message on TypingActivity, presses the button and returns the share screen's intent. */
	static Intent share(String color, String message, int button) {
		TypingActivity typing = Robolectric.buildActivity(TypingActivity.class,
				new Intent().putExtra("color", color)).setup().get();
		((EditText) typing.findViewById(R.id.txtMessage)).setText(message);
		typing.findViewById(button).performClick();
		return shadowOf(typing).getNextStartedActivity();
	}

	static void idle() {
		// Runs the main-thread tasks queued so far, such as results posted back from background
		// work.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds with a 20 ms pause each, about ten seconds, before failing with an
		// AssertionError.
		for (int i = 0; i < 500; i++) {
			idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}

/*
 * Maps a touch on the footer to the screen it opens.
 */
package com.dordevex.shadow.activity;

import android.content.Context;
import android.content.Intent;

public class Utility {

	/**
	 * pos is the touch x on the footer and w a third of the display width: the left third leads
	 * home, the middle one to the palette and the right one to the message screen.
	 */
	public Intent callActivity(Context context, int pos, int w) {
		if (pos < w) {
			return new Intent(context, MainActivity.class);
		} else if (pos < 2 * w) {
			return new Intent(context, EmojiActivity.class);
		}
		return new Intent(context, TypingActivity.class);
	}
}

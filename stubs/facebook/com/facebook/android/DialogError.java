// Stand-in for the old Facebook Android SDK (no Facebook servers here): a login dialog that failed.
package com.facebook.android;

/**
 * The SDK's class also takes an error code and a failing URL.
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}

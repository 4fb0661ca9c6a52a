// Stand-in for the old Facebook Android SDK (no Facebook servers here): an error that the Graph answered.
package com.facebook.android;

/**
 * The SDK's class can also carry an error type and code.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}

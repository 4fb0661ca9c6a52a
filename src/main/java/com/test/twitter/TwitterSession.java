/*
 * Keeps a Twitter sign-in in the private preferences file "twitter". storeAccessToken writes
 * token, secret and user name in one commit. getAccessToken rebuilds the token only when both
 * halves are present. resetAccessToken wipes the whole file.
 */
package com.test.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Keeps the Twitter access token, its secret and the user name in the app's preferences.
 */
public class TwitterSession {
	private static final String TWEET_AUTH_KEY = "auth_key";
	private static final String TWEET_AUTH_SECRET_KEY = "auth_secret_key";
	private static final String TWEET_USER_NAME = "user_name";

	private SharedPreferences sharedPref;

	public TwitterSession(Context context) {
		sharedPref = context.getSharedPreferences("twitter", Context.MODE_PRIVATE);
	}

	public void storeAccessToken(AccessToken accessToken, String username) {
		sharedPref.edit().putString(TWEET_AUTH_KEY, accessToken.getToken())
				.putString(TWEET_AUTH_SECRET_KEY, accessToken.getTokenSecret())
				.putString(TWEET_USER_NAME, username).commit();
	}

	public void resetAccessToken() {
		// clear removes every key in this preferences file, not just the three written here.
		sharedPref.edit().clear().commit();
	}

	public String getUsername() {
		// Returns the empty string, not null, when nobody is signed in.
		return sharedPref.getString(TWEET_USER_NAME, "");
	}

	public AccessToken getAccessToken() {
		String token = sharedPref.getString(TWEET_AUTH_KEY, null);
		String tokenSecret = sharedPref.getString(TWEET_AUTH_SECRET_KEY, null);
		// A token without its secret, or a secret without its token, counts as signed out.
		if (token != null && tokenSecret != null) {
			return new AccessToken(token, tokenSecret);
		}
		return null;
	}
}

/*
 * Runs a three-step OAuth sign-in. First, authorize fetches a request token off the UI thread.
 * Second, showLoginDialog loads that token's authorization page in a WebView dialog. Third, when
 * the page redirects to CALLBACK_URL, getAccessToken trades the verifier for an access token in
 * the background and stores it. setListener must be called before authorize, because both success
 * and failure call mListener without a null check.
 */
package com.test.twitter;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in through OAuth: the authorization page is shown in a WebView dialog, and the
 * access token that it leads to is kept in TwitterSession. The listener hears of the outcome on the
 * UI thread.
 */
public class TwitterApp {
	/**
	 * Sent along with the request token and matched by prefix in the WebView, which is how the end
	 * of the sign-in is detected.
	 */
	public static final String CALLBACK_URL = "twitterapp://connect";

	private Context context;
	private TwitterSession mSession;
	private Configuration mConf;
	private TwDialogListener mListener;

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}

	public TwitterApp(Context context, String consumerKey, String secretKey) {
		this.context = context;
		mSession = new TwitterSession(context);
		// Only the consumer key and secret go into the configuration; the user's token lives in
		// mSession.
		mConf = new ConfigurationBuilder().setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(secretKey).build();
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		// True once both token and secret are stored, whether or not the service still accepts
		// them.
		return mSession.getAccessToken() != null;
	}

	public String getUsername() {
		return mSession.getUsername();
	}

	public void resetAccessToken() {
		mSession.resetAccessToken();
	}

	public void authorize() {
		// This one oauth object is passed on to showLoginDialog and getAccessToken, so all steps
		// use the same authorization.
		final OAuthAuthorization oauth = new OAuthAuthorization(mConf);
		new AsyncTask<Void, Void, RequestToken>() {
			@Override
			protected RequestToken doInBackground(Void... params) {
				try {
					return oauth.getOAuthRequestToken(CALLBACK_URL);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure becomes null, which onPostExecute reports through onError on the
					// UI thread.
					return null;
				}
			}

			@Override
			protected void onPostExecute(RequestToken requestToken) {
				if (requestToken == null) {
					mListener.onError("Error getting request token");
				} else {
					showLoginDialog(oauth, requestToken);
				}
			}
		}.execute();
	}

	private void showLoginDialog(final OAuthAuthorization oauth, final RequestToken requestToken) {
		final Dialog dialog = new Dialog(context);
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					// Any other URL, such as the sign-in page's own navigation, loads normally
					// inside the WebView.
					return false;
				}
				dialog.dismiss();
				// The verifier is read from the oauth_verifier query parameter of the callback
				// URL.
				getAccessToken(oauth, requestToken, Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		webView.loadUrl(requestToken.getAuthorizationURL());
		dialog.setContentView(webView);
		dialog.show();
	}

	private void getAccessToken(final OAuthAuthorization oauth, final RequestToken requestToken,
			final String verifier) {
		new AsyncTask<Void, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(Void... params) {
				try {
					AccessToken accessToken = oauth.getOAuthAccessToken(requestToken, verifier);
					// The token is stored on the background thread before onPostExecute runs, so
					// hasAccessToken is already true when onComplete fires.
					mSession.storeAccessToken(accessToken, accessToken.getScreenName());
					return accessToken;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(AccessToken accessToken) {
				if (accessToken == null) {
					mListener.onError("Error getting access token");
				} else {
					// This is the same screen name just stored as the user name.
					mListener.onComplete(accessToken.getScreenName());
				}
			}
		}.execute();
	}
}

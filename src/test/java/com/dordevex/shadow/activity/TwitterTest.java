/*
 * Robolectric tests of the Twitter share flow against a local TwitterServer; system properties,
 * set once per class, point twitter4j at it. open drives TypingActivity to TwitterConnectActivity.
 * When no token is stored, open also plays the browser's part in the OAuth sign-in. Tests then
 * wait for the success or failure alert and compare the server's recorded statuses and images
 * against counts taken beforehand. storeToken saves a server-issued token into TwitterSession, so
 * the sign-in is skipped.
 */
package com.dordevex.shadow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.test.twitter.TwitterSession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.auth.AccessToken;
import twitter4j.media.MediaProvider;
import twitterserver.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	/**
	 * The status text the share screen is expected to post with the picture.
	 */
	private static final String TEXT = "http://bit.ly/KgYgHc Generate your own message with custom emojicons! See Dark Shadows in theaters May 11, 2012";
	private static TwitterServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new TwitterServer("shadowfan");
		// Plain HTTP, so the OAuth and REST calls can reach the local server at its url().
		System.setProperty("twitter4j.http.useSSL", "false");
		System.setProperty("twitter4j.oauth.requestTokenURL", server.url() + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", server.url() + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", server.url() + "oauth/access_token");
		// REST calls go under the server's 1.1/ path, where it records statuses and images.
		System.setProperty("twitter4j.restBaseURL", server.url() + "1.1/");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static boolean posted() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The null check covers the time before any alert exists, and valueOf keeps a null message
		// from throwing.
		return dialog != null && "Photo posted successfully.".equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	/** Opens the Twitter screen from the message screen; without a token it waits for the sign-in page and plays the browser. */
	private TwitterConnectActivity open(boolean forgeVerifier) throws Exception {
		Intent share = Screens.share("Blue", "Hi", R.id.btnTwitter);
		TwitterConnectActivity screen = Robolectric.buildActivity(TwitterConnectActivity.class, share).setup().get();
		// With a stored token no sign-in dialog appears and the upload starts straight away, so
		// the test returns at once.
		if (TwitterConnectActivity.mTwitter.hasAccessToken()) {
			return screen;
		}
		Dialog[] signIn = new Dialog[1];
		// The request token is fetched in the background, so the sign-in dialog appears only after
		// some polling.
		Screens.waitFor(() -> (signIn[0] = ShadowDialog.getLatestDialog()) != null);
		// The WebView is the dialog's only content view, as showLoginDialog sets it.
		WebView page = (WebView) ((ViewGroup) signIn[0].findViewById(android.R.id.content)).getChildAt(0);
		HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the callback URL and its oauth_verifier can be read from
		// the Location header.
		browser.setInstanceFollowRedirects(false);
		// 302 means the server approved the sign-in and sent the browser on to the callback.
		assertEquals(302, browser.getResponseCode());
		String callback = browser.getHeaderField("Location");
		if (forgeVerifier) {
			// A verifier the server never issued, so the access token request fails.
			callback = callback.replaceFirst("oauth_verifier=.*", "oauth_verifier=forged");
		}
		// Handing the callback to the page's WebViewClient mirrors what the WebView does on a
		// redirect; true means TwitterApp took it and started the token exchange.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
		return screen;
	}

	private static void storeToken() {
		new TwitterSession(RuntimeEnvironment.getApplication())
				.storeAccessToken(new AccessToken(server.issueAccessToken(), "secret"), "shadowfan");
	}

	@Test
	public void signInStoresTheNameAndUploadsThePicture() throws Exception {
		int before = server.statuses.size();
		TwitterConnectActivity screen = open(false);
		Screens.waitFor(TwitterTest::posted);
		// The screen name must land both in the default preferences under "Twitter" and in
		// TwitterSession.
		assertEquals("shadowfan", PreferenceManager.getDefaultSharedPreferences(screen).getString("Twitter", null));
		assertEquals("shadowfan", new TwitterSession(screen).getUsername());
		assertEquals(before + 1, server.statuses.size());
		assertEquals(TEXT, server.statuses.get(before));
		// The server keeps each upload's image at the same index as its status.
		assertArrayEquals(Files.readAllBytes(TypingActivity.file.toPath()), server.images.get(before));
	}

	@Test
	public void failedSignInClosesTheScreen() throws Exception {
		TwitterConnectActivity screen = open(true);
		Screens.waitFor(screen::isFinishing);
		assertEquals("Twitter connection failed", ShadowToast.getTextOfLatestToast());
		// A failed sign-in must leave no token behind.
		assertNull(new TwitterSession(screen).getAccessToken());
	}

	@Test
	public void storedTokenUploadsAtOnce() throws Exception {
		storeToken();
		int before = server.statuses.size();
		open(false);
		Screens.waitFor(TwitterTest::posted);
		assertEquals(TEXT, server.statuses.get(before));
	}

	@Test
	public void rejectedTokenShowsTheFailure() throws Exception {
		// A token the server never issued, so the upload is rejected.
		new TwitterSession(RuntimeEnvironment.getApplication()).storeAccessToken(new AccessToken("revoked", "secret"), "shadowfan");
		int before = server.statuses.size();
		open(false);
		Screens.waitFor(() -> "Photo upload failed.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// A rejected upload must record no status.
		assertEquals(before, server.statuses.size());
	}

	@Test
	public void checkBoxAsksBeforeForgettingTheToken() throws Exception {
		storeToken();
		TwitterConnectActivity screen = open(false);
		Screens.waitFor(TwitterTest::posted);
		CheckBox twitter = (CheckBox) screen.findViewById(R.id.twitter_check);
		// The check box is ticked while a token is stored.
		assertTrue(twitter.isChecked());

		twitter.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete current Twitter connection?", String.valueOf(shadowOf(ask).getMessage()));
		// Declining the question keeps both the token and the tick.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.idle();
		assertTrue(TwitterConnectActivity.mTwitter.hasAccessToken());
		assertTrue(twitter.isChecked());

		twitter.performClick();
		// Confirming forgets the token and clears the tick.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertFalse(TwitterConnectActivity.mTwitter.hasAccessToken());
		assertFalse(twitter.isChecked());
	}

	@Test
	public void pictureServiceFollowsThePreference() throws Exception {
		storeToken();
		TwitterConnectActivity screen = open(false);
		Screens.waitFor(TwitterTest::posted);
		// TWITTER is expected while no pictureService preference is set.
		assertEquals(MediaProvider.TWITTER, screen.getMediaProvider());
		String[] names = { "yfrog", "twitpic", "twitter" };
		MediaProvider[] providers = { MediaProvider.YFROG, MediaProvider.TWITPIC, MediaProvider.TWITTER };
		for (int i = 0; i < names.length; i++) {
			PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("pictureService", names[i]).commit();
			assertEquals(providers[i], screen.getMediaProvider());
		}
		// An unknown service name must be refused with IllegalArgumentException.
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("pictureService", "imgur").commit();
		try {
			screen.getMediaProvider();
			// Reached only if no exception is thrown; the catch below takes only
			// IllegalArgumentException, so this AssertionError fails the test.
			throw new AssertionError("no exception");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void tokenCheckShowsNothing() {
		storeToken();
		// With a stored token this screen shows no dialog and stays open.
		TwitterSendImageActivity check = Robolectric.buildActivity(TwitterSendImageActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(check.isFinishing());
	}
}

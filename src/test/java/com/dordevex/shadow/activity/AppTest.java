/*
 * Robolectric tests of the screen flow. They cover launch to home, home to the palette, palette
 * colours and footer thirds to the other screens, the message picture and where each share button
 * leads, the MMS send intent, and WebView link handling. The picture tests drive the message
 * screen through Screens.share.
 */
package com.dordevex.shadow.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebView;


import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void startShowsHomeWhoseButtonOpensThePalette() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is read from the package manager rather than named, so the test
		// also checks which class the app starts with.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity home = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		assertTrue(home instanceof MainActivity);

		home.findViewById(R.id.btnStart).performClick();
		// getNextStartedActivity returns the intent the activity asked to start; Robolectric
		// records it without opening that screen.
		assertEquals(EmojiActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void colourOpensMessageScreenAndBackLeadsHome() {
		EmojiActivity palette = Robolectric.buildActivity(EmojiActivity.class).setup().get();
		palette.findViewById(R.id.imgPink).performClick();
		Intent typing = shadowOf(palette).getNextStartedActivity();
		assertEquals(TypingActivity.class.getName(), typing.getComponent().getClassName());
		// The palette passes the colour's name as the "color" extra, which TypingActivity reads.
		assertEquals("Pink", typing.getStringExtra("color"));

		// Back on the palette must start home explicitly and also finish the palette.
		palette.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(palette).getNextStartedActivity().getComponent().getClassName());
		assertTrue(palette.isFinishing());
	}

	@Test
	public void footerThirdsOpenHomePaletteAndMessageScreen() {
		// Touch x positions, one per footer third; which third each lands in depends on the width
		// used as w in Utility.callActivity.
		float[] touches = { 10, 150, 300 };
		Class<?>[] opened = { MainActivity.class, EmojiActivity.class, TypingActivity.class };
		for (int i = 0; i < touches.length; i++) {
			// A fresh palette is built for each touch, because each touch finishes the activity.
			EmojiActivity palette = Robolectric.buildActivity(EmojiActivity.class).setup().get();
			palette.findViewById(R.id.imgFooter).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touches[i], 5, 0));
			assertEquals(opened[i].getName(), shadowOf(palette).getNextStartedActivity().getComponent().getClassName());
			assertTrue(palette.isFinishing());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void messageIsDrawnInTheColourIntoThePictureAndEachButtonShares() throws Exception {
		Intent share = Screens.share("Red", "Hello there", R.id.btnFacebook);
		assertEquals(FacebookConnectActivity.class.getName(), share.getComponent().getClassName());
		// The file on disk and the "picture" bytes must match exactly, since both come from one
		// compression.
		byte[] png = Files.readAllBytes(TypingActivity.file.toPath());
		assertArrayEquals(png, TypingActivity.FacebookParams.getByteArray("picture"));

		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		boolean red = false;
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				// Anti-aliased edges blend into the background, so the test needs only one pixel
				// of exact red.
				red |= picture.getPixel(x, y) == Color.RED;
			}
		}
		assertTrue(red);
		// Each share call renders a fresh picture, overwriting the static file and bytes.
		assertEquals(TwitterConnectActivity.class.getName(),
				Screens.share("Red", "Hi", R.id.btnTwitter).getComponent().getClassName());
		assertEquals(MmsConnectActivity.class.getName(),
				Screens.share("Red", "Hi", R.id.btnMms).getComponent().getClassName());
	}

	@Test
	public void mmsSendsThePictureAndCloses() {
		Intent share = Screens.share("Blue", "Hi", R.id.btnMms);
		MmsConnectActivity mms = Robolectric.buildActivity(MmsConnectActivity.class, share).setup().get();
		Intent send = shadowOf(mms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The stream must be a file URI for the same PNG that TypingActivity wrote.
		assertEquals(Uri.fromFile(TypingActivity.file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Dark Shadow", send.getStringExtra("sms_body"));
		assertTrue(mms.isFinishing());
	}

	@Test
	public void linkLoadsInTheSameWebView() {
		WebView webView = new WebView(RuntimeEnvironment.getApplication());
		// true means the client handled the URL itself by loading it into the same WebView.
		assertTrue(new HelloWebViewClient().shouldOverrideUrlLoading(webView, "http://example.org/next"));
		assertEquals("http://example.org/next", shadowOf(webView).getLastLoadedUrl());
	}
}

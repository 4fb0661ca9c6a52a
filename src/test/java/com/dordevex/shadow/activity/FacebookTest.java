package com.dordevex.shadow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.facebook.android.Util;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/** Makes the picture on the message screen, opens the Facebook screen and answers the login dialog. */
	private FacebookConnectActivity login(int button) {
		Intent share = Screens.share("Yellow", "Hi", R.id.btnFacebook);
		FacebookConnectActivity screen = Robolectric.buildActivity(FacebookConnectActivity.class, share).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Screens.idle();
		return screen;
	}

	private static JSONArray posts(String path) throws Exception {
		return Util.parseJson(FacebookConnectActivity.facebook.request(path)).getJSONArray("data");
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void loginStoresFirstNameAndOffersTheTwoChoices() {
		FacebookConnectActivity screen = login(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(screen).getString("Facebook", null));
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void cancelledLoginClosesTheScreen() {
		assertTrue(login(DialogInterface.BUTTON_NEGATIVE).isFinishing());
	}

	@Test
	public void wallPostUploadsThePictureWithTheMessage() throws Exception {
		FacebookConnectActivity screen = login(DialogInterface.BUTTON_POSITIVE);
		int before = posts("me/photos").length();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = (EditText) ((ViewGroup) shadowOf(post).getView()).getChildAt(0);
		assertEquals(screen.getString(R.string.UploadText), text.getText().toString());
		text.setText("Look at this");
		post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Screens.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Photo posted successfully."));
		JSONArray photos = posts("me/photos");
		assertEquals(before + 1, photos.length());
		assertEquals("Look at this", photos.getJSONObject(before).getString("message"));
		assertEquals(TypingActivity.file.length(), photos.getJSONObject(before).getLong("picture_size"));
	}

	@Test
	public void emptyMessageIsRefused() throws Exception {
		login(DialogInterface.BUTTON_POSITIVE);
		int before = posts("me/photos").length();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((ViewGroup) shadowOf(post).getView()).getChildAt(0)).setText("   ");
		post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals("Enter the message", ShadowToast.getTextOfLatestToast());
		assertEquals(before, posts("me/photos").length());
	}

	@Test
	public void friendsAreLoadedSortedByName() throws Exception {
		FacebookConnectActivity screen = login(DialogInterface.BUTTON_POSITIVE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent[] invite = new Intent[1];
		Screens.waitFor(() -> (invite[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(FacebookInviteFriendActivity.class.getName(), invite[0].getComponent().getClassName());
		assertEquals(Arrays.asList("Ben Moss", "Cara Diaz"), invite[0].getStringArrayListExtra("friends_name"));
		assertEquals(Arrays.asList("2002", "2003"), invite[0].getStringArrayListExtra("friends_id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pictureGoesToEachCheckedFriendOnly() throws Exception {
		login(DialogInterface.BUTTON_POSITIVE);
		int ben = posts("2002/photos").length();
		int cara = posts("2003/photos").length();
		Intent friends = new Intent()
				.putStringArrayListExtra("friends_id", new java.util.ArrayList<String>(Arrays.asList("2002", "2003")))
				.putStringArrayListExtra("friends_name", new java.util.ArrayList<String>(Arrays.asList("Ben Moss", "Cara Diaz")));
		FacebookInviteFriendActivity invite = Robolectric.buildActivity(FacebookInviteFriendActivity.class, friends).setup().get();
		TableLayout table = (TableLayout) invite.findViewById(R.id.TableLayout01);
		assertEquals(2, table.getChildCount());
		CheckBox benBox = (CheckBox) ((TableRow) table.getChildAt(0)).getChildAt(2);
		CheckBox caraBox = (CheckBox) ((TableRow) table.getChildAt(1)).getChildAt(2);
		benBox.performClick();
		caraBox.performClick();
		benBox.performClick();

		invite.findViewById(R.id.btnInvite).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		Screens.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Photo posted successfully."));
		assertEquals(cara + 1, posts("2003/photos").length());
		assertEquals(TypingActivity.file.length(), posts("2003/photos").getJSONObject(cara).getLong("picture_size"));
		assertEquals(ben, posts("2002/photos").length());

		invite.findViewById(R.id.btnBack).performClick();
		assertTrue(invite.isFinishing());
	}

	@Test
	public void statusIsPostedToMyFeed() throws Exception {
		FacebookConnectActivity screen = login(DialogInterface.BUTTON_POSITIVE);
		int before = posts("me/feed").length();
		screen.updateStatus();
		JSONArray feed = posts("me/feed");
		assertEquals(before + 1, feed.length());
		assertTrue(feed.getJSONObject(before).getString("message").contains("generate your own message"));
	}
}

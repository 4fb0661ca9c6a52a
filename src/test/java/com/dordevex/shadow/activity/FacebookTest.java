/*
 * Robolectric tests of the Facebook share flow, run against Graph data read from the file named by
 * the facebook.graph system property. Each test starts with login. login builds the picture
 * through Screens.share, opens FacebookConnectActivity and answers its login dialog. After a
 * positive answer, a choice dialog offers two paths: a wall post with a message, or the friend
 * list leading to FacebookInviteFriendActivity. Graph reads go through
 * FacebookConnectActivity.facebook on a worker thread, and the test compares photo or feed counts
 * taken before an action with those taken after it.
 */
package com.dordevex.shadow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.facebook.android.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	/** Makes the picture on the message screen, opens the Facebook screen and answers the login dialog. */
	private FacebookConnectActivity login(int button) throws Exception {
		Intent share = Screens.share("Yellow", "Hi", R.id.btnFacebook);
		FacebookConnectActivity screen = Robolectric.buildActivity(FacebookConnectActivity.class, share).setup().get();
		// Right after setup, the newest alert is the login dialog.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		login.getButton(button).performClick();
		// Done when the screen closes after a cancel, or when a newer dialog (the choice list) has
		// replaced the login one.
		Screens.waitFor(() -> screen.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != login);
		return screen;
	}

	/** Logs in on Graph data without a friend list, so that each request about a friend fails. */
	private FacebookConnectActivity loginWithoutFriendData() throws Exception {
		// The previous path is put back once login returns, so other tests read the full data
		// again.
		String graph = System.getProperty("facebook.graph");
		File broken = File.createTempFile("graph", ".json");
		broken.deleteOnExit();
		// Only the signed-in user exists in this data; friend ids have no entry, so requests about
		// them fail.
		Files.write(broken.toPath(), "{\"me\": {\"id\": \"1001\", \"first_name\": \"Ann\", \"last_name\": \"Lee\"}}".getBytes("UTF-8"));
		System.setProperty("facebook.graph", broken.getPath());
		try {
			return login(DialogInterface.BUTTON_POSITIVE);
		} finally {
			System.setProperty("facebook.graph", graph);
		}
	}

	/** Runs the work on a thread of its own, as Graph requests are refused on the main thread. */
	private static <T> T offMain(Callable<T> work) throws Exception {
		FutureTask<T> task = new FutureTask<T>(work);
		// get blocks the test thread until the request finishes and rethrows any failure wrapped
		// in an ExecutionException.
		new Thread(task).start();
		return task.get();
	}

	private static JSONArray posts(String path) throws Exception {
		// Returns the data array of a Graph path such as me/photos; its length is the number of
		// posts.
		return offMain(() -> Util.parseJson(FacebookConnectActivity.facebook.request(path)).getJSONArray("data"));
	}

	/** Opens the invite screen on the friends given, as the friend list hands them on. */
	private static FacebookInviteFriendActivity invite(List<String> ids, List<String> names) {
		// Parallel lists: entry i of friends_id belongs to entry i of friends_name.
		Intent friends = new Intent()
				.putStringArrayListExtra("friends_id", new ArrayList<String>(ids))
				.putStringArrayListExtra("friends_name", new ArrayList<String>(names));
		return Robolectric.buildActivity(FacebookInviteFriendActivity.class, friends).setup().get();
	}

	private static CheckBox box(FacebookInviteFriendActivity invite, int row) {
		// Each friend is a TableRow, and its check box is the child at index 2.
		return (CheckBox) ((TableRow) ((TableLayout) invite.findViewById(R.id.TableLayout01)).getChildAt(row)).getChildAt(2);
	}

	private static void post(FacebookInviteFriendActivity invite) {
		invite.findViewById(R.id.btnInvite).performClick();
		// The invite button first asks for confirmation; the positive button starts the posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Whether a progress dialog was shown, and none is showing now. */
	private static boolean progressClosed() {
		// Returns false at once while a progress dialog still shows, and also returns false if
		// none was ever shown, so a wait cannot pass before the work has begun.
		boolean shown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				if (dialog.isShowing()) {
					return false;
				}
				shown = true;
			}
		}
		return shown;
	}

	private static String message(AlertDialog dialog) {
		// valueOf turns a null message into the text "null", so the equals checks never throw.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void loginStoresFirstNameAndOffersTheTwoChoices() throws Exception {
		FacebookConnectActivity screen = login(DialogInterface.BUTTON_POSITIVE);
		// The first name from the Graph data is kept under the "Facebook" key of the default
		// preferences.
		assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(screen).getString("Facebook", null));
		// Item 0 is the wall post and item 1 is the friend list, as the clickOnItem calls below
		// rely on.
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void cancelledLoginClosesTheScreen() throws Exception {
		assertTrue(login(DialogInterface.BUTTON_NEGATIVE).isFinishing());
	}

	@Test
	public void wallPostUploadsThePictureWithTheMessage() throws Exception {
		FacebookConnectActivity screen = login(DialogInterface.BUTTON_POSITIVE);
		int before = posts("me/photos").length();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog post = ShadowAlertDialog.getLatestAlertDialog();
		// The post dialog's view holds the message EditText as its first child, prefilled with
		// UploadText.
		EditText text = (EditText) ((ViewGroup) shadowOf(post).getView()).getChildAt(0);
		assertEquals(screen.getString(R.string.UploadText), text.getText().toString());
		text.setText("Look at this");
		post.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The post runs in the background; success is shown as an alert whose message the wait
		// polls for.
		Screens.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Photo posted successfully."));
		assertTrue(progressClosed());
		JSONArray photos = posts("me/photos");
		assertEquals(before + 1, photos.length());
		// The new photo is appended, so it sits at the index equal to the old count.
		assertEquals("Look at this", photos.getJSONObject(before).getString("message"));
		// picture_size is recorded for the uploaded bytes and must equal the PNG's size on disk.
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
		// The refusal happens on the main thread, so draining the looper is enough and no wait is
		// needed.
		Screens.idle();
		assertEquals("Enter the message", ShadowToast.getTextOfLatestToast());
		assertEquals(before, posts("me/photos").length());
	}

	@Test
	public void friendsAreLoadedSortedByName() throws Exception {
		FacebookConnectActivity screen = login(DialogInterface.BUTTON_POSITIVE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// One-element holder so the lambda can hand back the intent it found.
		Intent[] invite = new Intent[1];
		Screens.waitFor(() -> (invite[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(FacebookInviteFriendActivity.class.getName(), invite[0].getComponent().getClassName());
		// Names arrive sorted, and the ids follow the order of their names.
		assertEquals(Arrays.asList("Ben Moss", "Cara Diaz"), invite[0].getStringArrayListExtra("friends_name"));
		assertEquals(Arrays.asList("2002", "2003"), invite[0].getStringArrayListExtra("friends_id"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void failedFriendListClosesTheProgress() throws Exception {
		loginWithoutFriendData();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Passes once the progress dialog was shown and then dismissed, even though the friend
		// request failed.
		Screens.waitFor(FacebookTest::progressClosed);
	}

	@Test
	public void pictureGoesToEachCheckedFriendOnly() throws Exception {
		login(DialogInterface.BUTTON_POSITIVE);
		int ben = posts("2002/photos").length();
		int cara = posts("2003/photos").length();
		FacebookInviteFriendActivity invite = invite(Arrays.asList("2002", "2003"), Arrays.asList("Ben Moss", "Cara Diaz"));
		// One table row per friend passed in.
		assertEquals(2, ((TableLayout) invite.findViewById(R.id.TableLayout01)).getChildCount());
		box(invite, 0).performClick();
		box(invite, 1).performClick();
		// The first box is clicked twice, so only the second friend ends up checked.
		box(invite, 0).performClick();

		post(invite);
		Screens.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).equals("Photo posted successfully."));
		assertEquals(cara + 1, posts("2003/photos").length());
		assertEquals(TypingActivity.file.length(), posts("2003/photos").getJSONObject(cara).getLong("picture_size"));
		// An unchecked friend gets no photo.
		assertEquals(ben, posts("2002/photos").length());

		invite.findViewById(R.id.btnBack).performClick();
		assertTrue(invite.isFinishing());
	}

	@Test
	public void failedPostSkipsOnlyThatFriendAndSaysSo() throws Exception {
		loginWithoutFriendData();
		int mine = posts("me/photos").length();
		// The first id has no Graph entry and the second is the signed-in user's, so one post
		// fails and the other succeeds.
		FacebookInviteFriendActivity invite = invite(Arrays.asList("2002", "1001"), Arrays.asList("Ben Moss", "Ann Lee"));
		box(invite, 0).performClick();
		box(invite, 1).performClick();
		post(invite);
		Screens.waitFor(FacebookTest::progressClosed);
		// The single failure is reported as a toast, while the other post still goes through.
		assertEquals("Photo upload failed.", ShadowToast.getTextOfLatestToast());
		assertEquals(mine + 1, posts("me/photos").length());
	}

	@Test
	public void statusIsPostedToMyFeed() throws Exception {
		FacebookConnectActivity screen = login(DialogInterface.BUTTON_POSITIVE);
		int before = posts("me/feed").length();
		// updateStatus sends a Graph request, which is refused on the main thread, so it runs
		// through offMain.
		offMain(() -> {
			screen.updateStatus();
			return null;
		});
		JSONArray feed = posts("me/feed");
		assertEquals(before + 1, feed.length());
		assertTrue(feed.getJSONObject(before).getString("message").contains("generate your own message"));
	}
}

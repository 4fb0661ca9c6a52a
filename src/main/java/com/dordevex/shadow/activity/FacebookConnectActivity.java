/*
 * Logs in to Facebook when created, then offers to post to the user's own wall or to friends'
 * walls. After login, a background request for "me" stores the first name in shared preferences
 * and creates the async runner, and only then is the choice menu shown. The own-wall path asks for
 * a message, puts it into TypingActivity.FacebookParams and posts that bundle to me/photos. The
 * friends path fetches me/friends, sorts the friends by name and hands parallel id and name lists
 * to FacebookInviteFriendActivity. The static session and the shared progress dialog tie these
 * steps and that activity together.
 */
package com.dordevex.shadow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnectActivity extends Activity {

	/**
	 * Static, so the session authorized here is the one FacebookInviteFriendActivity posts
	 * through.
	 */
	public static Facebook facebook = new Facebook(
			TypingActivity.FacebookKey);

	/**
	 * Created only after the "me" request succeeds. Because popUp runs only then,
	 * gettingFriendList always finds it set.
	 */
	AsyncFacebookRunner facebookRunner;
	/**
	 * Shared by ImageSender, gettingFriendList and the request listeners. Each task creates it in
	 * onPreExecute, and the listeners cancel whichever one is showing.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Filled in name order by SampleRequestListener. friends_id and friends_name are parallel:
	 * index i in both lists is the same friend.
	 */
	public final ArrayList<Friend> friends = new ArrayList<Friend>();
	public final ArrayList<String> friends_id = new ArrayList<String>();
	public final ArrayList<String> friends_name = new ArrayList<String>();
	/**
	 * Set to the new photo's id by ImageSender and stays "" when the post fails, which
	 * onPostExecute relies on.
	 */
	String id = "";
	/**
	 * Maps friend id to name. LinkedHashMap keeps insertion order, so after the sorted rebuild it
	 * iterates by name.
	 */
	Map friendMap = new LinkedHashMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No content view is set, so this screen shows only the login and follow-up dialogs.
		login();

	}

	public void login() {
		// activity code -1 forces the login dialog instead of single sign-on
		facebook.authorize(this, new String[] { "publish_stream",
				"read_stream", "offline_access", }, -1, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// "me" is requested off the UI thread; popUp runs back on it.
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// Blocking network call, which is why it runs in doInBackground.
							// Util.parseJson throws FacebookError when the response carries an
							// error.
							JSONObject json = Util.parseJson(facebook.request("me"));
							// The id and last name are not kept, but if either field is missing
							// getString throws and the login step returns false.
							json.getString("id");
							String firstName = json.getString("first_name");
							json.getString("last_name");
							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor prefsEditor = prefs.edit();
							// The first name is stored under the key "Facebook" in the default
							// preferences. commit writes synchronously, which is acceptable on
							// this worker thread.
							prefsEditor.putString("Facebook", firstName);
							prefsEditor.commit();

							facebookRunner = new AsyncFacebookRunner(facebook);

							return true;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (FacebookError e) {
							e.printStackTrace();
						}
						// Reached after any caught exception. The menu is then never shown.
						return false;
					}

					@Override
					protected void onPostExecute(Boolean loggedIn) {
						if (loggedIn) {
							popUp();
						}
					}
				}.execute();
			}

			@Override
			public void onFacebookError(FacebookError e) {
				// Errors are only logged, and the activity stays open. Only onCancel finishes it.
				Log.d("FACEBOOK ERROR", "FB ERROR. MSG: " + e.getMessage()
						+ ", CAUSE: " + e.getCause());
			}

			@Override
			public void onError(DialogError e) {
				Log.e("ERROR", "AUTH ERROR. MSG: " + e.getMessage() + ", CAUSE: "
						+ e.getCause());
			}

			@Override
			public void onCancel() {
				Log.d("CANCELLED", "AUTH CANCELLED");
				FacebookConnectActivity.this.finish();
			}
		});
	}

	public void popUp() {
		// The click handler matches these labels as text, so any change to them must be made in
		// both places.
		final CharSequence[] items = { "Post on my wall",
				"Post on a friend’s wall" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Post on my wall")) {
					openDialog();
				} else if (items[item].equals("Post on a friend’s wall")) {
					new gettingFriendList().execute();

				}

			}
		});
		builder.show();

	}

	public void openDialog() {
		// Builds a message dialog prefilled with R.string.UploadText. Post requires at least one
		// non-blank character: "   " trims to length 0 and only shows a toast. Either button
		// closes the dialog.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		final EditText saveas = new EditText(this);
		saveas.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		saveas.setImeOptions(EditorInfo.IME_ACTION_DONE);
		saveas.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Post the message");
		String strUpdateMsg = getResources().getString(R.string.UploadText);
		saveas.setSingleLine(false);
		saveas.setText(strUpdateMsg);
		linearLayout.addView(saveas);
		dialog.setView(linearLayout);

		dialog.setPositiveButton("Post",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialoginterface,
							int buttons) {

						String strPostMessage = saveas.getText().toString();
						if (strPostMessage != null
								&& strPostMessage.trim().length() >= 1) {
							// The message is written into the shared bundle that ImageSender sends
							// as its POST parameters.
							TypingActivity.FacebookParams.putString("message",
									strPostMessage);
							new ImageSender().execute();
						} else {
							Toast.makeText(FacebookConnectActivity.this,
									"Enter the message", Toast.LENGTH_LONG)
									.show();
						}

					}
				});

		dialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int buttons) {
					}
				});

		dialog.show();
	}

	private class ImageSender extends AsyncTask<URL, Integer, Long> {

		private String url;

		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancellable, so it stays up until onPostExecute cancels it.
			mProgressDialog = ProgressDialog.show(FacebookConnectActivity.this,
					"", "Photo uploading...", true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Long doInBackground(URL... urls) {
			try {
				// Posts the whole FacebookParams bundle to the user's own photos in one blocking
				// request.
				final String replyResponse = facebook.request("me/photos",
						TypingActivity.FacebookParams, "POST");
				JSONObject json = Util.parseJson(replyResponse);
				// Written on the worker thread and read in onPostExecute on the UI thread.
				id = json.getString("id");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FacebookError e) {
				e.printStackTrace();
			}
			// The return value is always null. Success is judged from id instead.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long result) {
			mProgressDialog.cancel();
			// A failed post leaves id as "", so length 0 skips the success dialog. The progress
			// dialog simply closes without any message.
			if (id.length() > 3) {
				uploadSuccessfully();
			}

		}
	}

	public void uploadSuccessfully() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				FacebookConnectActivity.this);
		dialog.setMessage("Photo posted successfully.").setTitle("Facebook")
				.setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Closing the success dialog also ends this activity.
						FacebookConnectActivity.this.finish();
					}
				}).show();
	}

	public void updateStatus() {
		try {
			Bundle bundle = new Bundle();
			String strUpdateMsg = "http://bit.ly/K4Tstv Download the Dark Shadows Mobile Scroll app and generate your own message with custom emojicons! See Dark Shadows in theaters everywhere May 11, 2012.";
			bundle.putString("message", strUpdateMsg);

			String response = facebook.request("me/feed", bundle, "POST");
			Log.d("UPDATE RESPONSE", "" + response);

		} catch (MalformedURLException e) {
			Log.e("MALFORMED URL", "" + e.getMessage());
		} catch (IOException e) {
			Log.e("IOEX", "" + e.getMessage());
		}
	}

	/**
	 * Handles the me/friends response. It parses the friends into friendMap, rebuilds that map in
	 * name order, fills the three lists and opens FacebookInviteFriendActivity.
	 */
	public class SampleRequestListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			try {
				Log.d("Facebook-FBConnect", "Response: " + response);
				JSONObject json = Util.parseJson(response);
				JSONArray data = null;
				try {
					data = json.getJSONArray("data");
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
				// A response without "data" leaves data null, so l is 0 and an empty friend list
				// is passed on.
				int l = (data != null ? data.length() : 0);
				Log.d("Facebook-FBConnect", "#Friends-Response: " + l);

				for (int i = 0; i < l; i++) {
					JSONObject o;
					try {
						o = data.getJSONObject(i);
						String n = o.getString("name");
						String id = o.getString("id");
						// An entry missing its name or id is skipped. A repeated id overwrites the
						// earlier name.
						friendMap.put(id, n);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
				// rebuild the map ordered by friend name
				List listKeys = new ArrayList(friendMap.keySet());
				List listValues = new ArrayList(friendMap.values());

				// listKeys and listValues are copied before the clear, so the rebuild still has
				// the unsorted pairs.
				friendMap.clear();

				// Friends with the same name are all kept: a matched name is blanked out, so that
				// indexOf finds the next friend of that name and its own id.
				List sortedNames = new ArrayList(listValues);
				// Natural String order, which is case-sensitive: "Bo" sorts before "al".
				Collections.sort(sortedNames);
				Object sorted[] = sortedNames.toArray();
				for (int counter = 0, size = sorted.length; counter < size; counter++) {
					// Worked example: names [Bo, Al, Bo] with ids [1, 2, 3] sort to Al, Bo, Bo. Al
					// finds index 1 (id 2). The first Bo finds index 0 (id 1), which is then
					// nulled, so the second Bo finds index 2 (id 3).
					int index = listValues.indexOf(sorted[counter]);
					listValues.set(index, null);
					String sort_id = listKeys.get(index).toString();
					String sort_name = sorted[counter].toString();
					friendMap.put(sort_id, sort_name);

					Friend f = new Friend();
					f.id = sort_id;
					f.name = sort_name;

					friends_id.add(sort_id);
					friends_name.add(sort_name);
					friends.add(f);

				}
				System.out.println(friendMap);
				// The dialog is closed before switching screens. This activity finishes, so back
				// from the invite screen does not return here.
				mProgressDialog.cancel();
				Intent i = new Intent(FacebookConnectActivity.this,
						FacebookInviteFriendActivity.class);
				i.putStringArrayListExtra("friends_id", friends_id);
				i.putStringArrayListExtra("friends_name", friends_name);
				startActivity(i);
				FacebookConnectActivity.this.finish();

			} catch (JSONException e) {
				// On a parse or Facebook error the dialog closes and the activity stays open
				// without the menu.
				Log.w("Facebook-FBConnect", "JSON Error in response");
				mProgressDialog.cancel();
			} catch (FacebookError e) {
				Log.w("Facebook-FBConnect",
						"Facebook Error: " + e.getMessage());
				mProgressDialog.cancel();
			}
		}
	}

	/**
	 * Failure callbacks log and close the progress dialog. Nothing else is shown to the user on
	 * these paths.
	 */
	public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
		public void onFacebookError(FacebookError e, final Object state) {
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
			mProgressDialog.cancel();
		}

		public void onFileNotFoundException(FileNotFoundException e,
				final Object state) {
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
			mProgressDialog.cancel();
		}

		public void onIOException(IOException e, final Object state) {
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
			mProgressDialog.cancel();
		}

		public void onMalformedURLException(MalformedURLException e,
				final Object state) {
			Log.e("Facebook", e.getMessage());
			e.printStackTrace();
			mProgressDialog.cancel();
		}

		public void onClick(View v) {
		}
	}

	/**
	 * doInBackground only hands me/friends to facebookRunner, which reports to
	 * SampleRequestListener. That listener, not onPostExecute, closes the progress dialog.
	 */
	private class gettingFriendList extends AsyncTask<URL, Integer, Long> {
		private String url;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(FacebookConnectActivity.this,
					"", "Getting friend list...", true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Long doInBackground(URL... urls) {
			facebookRunner.request("me/friends", new SampleRequestListener());
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long result) {
		}
	}

	/**
	 * Holds one friend's id and name. Instances are collected in friends but are not passed to the
	 * invite screen.
	 */
	public class Friend {
		String id;
		String name;
	}
}

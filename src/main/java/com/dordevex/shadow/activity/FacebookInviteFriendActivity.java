/*
 * Lists the friends received from FacebookConnectActivity as table rows, each with a checkbox. It
 * tracks which rows are checked. On Invite it asks for a message and posts
 * TypingActivity.FacebookParams to each checked friend's photos, using the static session from
 * FacebookConnectActivity. A row's 1-based number, stored as its checkbox id, is the link between
 * the checkbox and the friend's position in fid.
 */
package com.dordevex.shadow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookInviteFriendActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String Wall_Post_Message = "Testing SlamBook Application. Please ignore. Thanks Sam Sample!";
	private ProgressDialog mProgressDialog;
	private TextView txtName;
	private TextView txtSpacer;

	/**
	 * Replaced in onCreate by the intent's parallel lists. The friend on row n is fid.get(n - 1).
	 */
	public ArrayList<String> fid = new ArrayList<String>();
	public ArrayList<String> fname = new ArrayList<String>();
	/**
	 * Ids of the checked boxes, in the order they were checked. A box is added on check and
	 * removed on uncheck, so each id appears at most once.
	 */
	ArrayList<Integer> checkBoxIndexList = new ArrayList<Integer>();
	/**
	 * Holds the id returned by the last successful post, or "" if none succeeded.
	 */
	String id="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.facebook_invite_friend);

		TableLayout table = (TableLayout) findViewById(R.id.TableLayout01);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		Button btnInvite = (Button) findViewById(R.id.btnInvite);
		btnInvite.setOnClickListener(this);
		// Both extras must be present, because the loop below reads fname directly.
		fid = getIntent().getStringArrayListExtra("friends_id");
		fname = getIntent().getStringArrayListExtra("friends_name");

		int count = 0;
		for (String friendName : fname) {

			TableRow row = new TableRow(this);
			txtName = new TextView(this);
			txtName.setTextColor(Color.BLACK);
			txtSpacer = new TextView(this);
			txtSpacer.setPadding(20, 0, 0, 0);
			InputFilter[] fArray = new InputFilter[1];
			// The filter is applied when the text is set, so a 30-character name shows only its
			// first 22 characters.
			fArray[0] = new InputFilter.LengthFilter(22);
			txtName.setFilters(fArray);
			txtName.setText(friendName);

			CheckBox c = new CheckBox(this);
			c.setPadding(0, 0, 20, 0);
			c.setOnCheckedChangeListener(this);
			c.setClickable(true);
			c.setEnabled(true);

			row.addView(txtName);
			row.addView(txtSpacer);
			row.addView(c);
			count++;
			// the row number (1-based) identifies the friend in fid
			txtSpacer.setId(count);
			c.setId(count);
			table.addView(row, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}

	}

	/**
	 * Confirms the post. Ok finishes this activity.
	 */
	public void uploadSuccessfully() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				FacebookInviteFriendActivity.this);
		dialog.setMessage("Photo posted successfully.").setTitle("Facebook")
				.setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						FacebookInviteFriendActivity.this.finish();
					}
				}).show();
	}

	/**
	 * Same message dialog as FacebookConnectActivity's, except that Post starts this class's
	 * ImageSender, which posts to the checked friends.
	 */
	public void openDialog() {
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
							TypingActivity.FacebookParams.putString("message",
									strPostMessage);
							new ImageSender().execute();
						} else {
							Toast.makeText(FacebookInviteFriendActivity.this,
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnInvite:
			// Invite works even with no friend checked. The upload then ends with the failure
			// toast.
			openDialog();
			break;

		case R.id.btnBack:
			FacebookInviteFriendActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The id is the row number set in onCreate.
		int checkBoxId = buttonView.getId();
		if (isChecked) {
			checkBoxIndexList.add(checkBoxId);
		} else {
			if (checkBoxIndexList.contains(checkBoxId)) {
				int position = checkBoxIndexList.indexOf(checkBoxId);
				// Removes by list position: indexOf gives the position, and remove(int) takes it.
				// Calling remove(checkBoxId) with an int would also pick that overload and treat
				// the id as a position.
				checkBoxIndexList.remove(position);
			}
		}
	}

	private class ImageSender extends AsyncTask<URL, Integer, Long> {

		private String url;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(
					FacebookInviteFriendActivity.this, "",
					"Photo uploading...", true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Long doInBackground(URL... urls) {
			long posted = 0;
			// Posts once per checked friend, in the order they were checked. A bad response or an
			// IO or Facebook error skips only that friend. The result counts the posts made.
			for (int index : checkBoxIndexList) {
				try {
					// Uses the static session, so login must already have happened in
					// FacebookConnectActivity. Checked row 3, for example, posts to fid.get(2) +
					// "/photos".
					final String replyResponse = FacebookConnectActivity.facebook
							.request(fid.get(index - 1) + "/photos",
									TypingActivity.FacebookParams, "POST");
					try {
						JSONObject json = Util.parseJson(replyResponse);
						// Overwritten for each friend, so after the loop it holds the last
						// successful post's id.
						id = json.getString("id");
						posted++;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (FacebookError e) {
					e.printStackTrace();
				}
			}

			return posted;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Long result) {
			mProgressDialog.cancel();
			// Success is shown only when every checked friend got the post; otherwise, and when no
			// friend was checked, the user is told that the upload failed.
			if (id.length() > 3 && result == checkBoxIndexList.size()) {
				uploadSuccessfully();
			} else {
				Toast.makeText(FacebookInviteFriendActivity.this,
						"Photo upload failed.", Toast.LENGTH_LONG).show();
			}

		}
	}

	@Override
	public void onBackPressed() {

		// Back only closes this screen. FacebookConnectActivity has already finished, so no
		// Facebook screen is left beneath it.
		FacebookInviteFriendActivity.this.finish();
	}

}

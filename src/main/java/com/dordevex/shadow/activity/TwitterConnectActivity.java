/*
 * Connects the user's Twitter account and, once an access token is held, posts the image file kept
 * by TypingActivity with fixed status text. onCreate builds the shared TwitterApp and registers
 * the login listener, then either starts ImageSender at once or begins authorization. After a
 * successful login the listener saves the username in the default preferences and starts the same
 * upload. ImageSender shows a blocking progress dialog, builds a twitter4j configuration from the
 * consumer keys and the stored session token, calls postPicture, and closes the activity once the
 * user dismisses the result dialog.
 */
package com.dordevex.shadow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.test.twitter.TwitterApp;
import com.test.twitter.TwitterSession;

import java.net.URL;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.MediaProvider;

public class TwitterConnectActivity extends Activity {
	
	/**
	 * Static and replaced on every onCreate; the login listener reads the username from whichever
	 * instance was created last.
	 */
	public static TwitterApp mTwitter;
	
	private CheckBox        mTwitterBtn; 
	
	
	private static final String twitter_consumer_key  = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String twitter_secret_key    = "YOUR_TWITTER_CONSUMER_SECRET";

    private static final String twitpic_api_key = "YOUR_TWITPIC_API_KEY";

    // LogCat tag
    private static final String TAG = "AndroidTwitpic";   
    
    /**
     * Created in onPreExecute and cancelled in onPostExecute, so it only exists while an
     * ImageSender is running.
     */
    private ProgressDialog mProgressDialog; //Progress dialog to show user that the upload is processing.

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create Twitter Application instance and set the callback
        mTwitter = new TwitterApp(this, twitter_consumer_key,twitter_secret_key);
        mTwitter.setListener(mTwLoginDialogListener);
        setContentView(R.layout.twitter);
        mTwitterBtn = (CheckBox) findViewById(R.id.twitter_check);
        // The checkbox starts out showing whether a token is already stored.
        mTwitterBtn.setChecked(mTwitter.hasAccessToken());
        mTwitterBtn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onTwitterClick();
        	}
        });
        System.out.println("Twitter has Toekn :"+mTwitter.hasAccessToken());
        // With a token the upload starts straight away; without one, onTwitterClick takes its
        // authorize branch, and the result arrives through mTwLoginDialogListener.
        if (mTwitter.hasAccessToken()) {
        	new ImageSender().execute();
        }
        else
        {
        	onTwitterClick();
        }
        
    }
    
    private final TwitterApp.TwDialogListener mTwLoginDialogListener =
    	new TwitterApp.TwDialogListener() {
    	// Called after authorization succeeds; getUsername must not return null here, since equals
    	// is called on its result.
    	public void onComplete(String value) {
    		String username = mTwitter.getUsername();
    		// An empty username is saved and shown as "No Name".
    		username = (username.equals("")) ? "No Name" : username;

    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TwitterConnectActivity.this);
    		SharedPreferences.Editor prefsEditor = pref.edit();
    		prefsEditor.putString("Twitter", username);
    		// commit writes the preference before the upload task is started.
    		prefsEditor.commit();
    		new ImageSender().execute();
    		Toast.makeText(TwitterConnectActivity.this, "Connected to Twitter as " + username, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String value) {
			// A failed login closes the activity without attempting an upload.
			TwitterConnectActivity.this.finish();
			Toast.makeText(TwitterConnectActivity.this, "Twitter connection failed", Toast.LENGTH_LONG).show();
		}
    };
    
	/**
	 * Acts as a toggle: when a token exists it asks before deleting it, otherwise it starts
	 * authorization.
	 */
	public void onTwitterClick() {
		if (mTwitter.hasAccessToken()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Delete current Twitter connection?")
			       .setCancelable(false)
			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   mTwitter.resetAccessToken();
			   
			        	   mTwitterBtn.setChecked(false);
			        	   mTwitterBtn.setText("  Twitter (Not connected)");
			        	   mTwitterBtn.setTextColor(Color.GRAY);
			           }
			       })
			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			                // Clicking the CheckBox has already flipped its state before this
			                // listener runs, so answering No sets it back to checked.
			                mTwitterBtn.setChecked(true);
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			mTwitter.authorize();
		}
	}
	
	
	
	/**
	 * Returns the posted status's text, or null when the upload failed; a TwitterException is
	 * printed.
	 */
	public String postPicture(Configuration conf, OAuthAuthorization oauth) {
		
		TwitterUpload twitterUpload = new TwitterUpload(conf, oauth);

		try {
			// The image path comes from TypingActivity.file, a static value that must be set
			// before this activity runs.
			return twitterUpload.upload(TypingActivity.file, "http://bit.ly/KgYgHc Generate your own message with custom emojicons! See Dark Shadows in theaters May 11, 2012");
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return null;
	}

	MediaProvider getMediaProvider() {

		MediaProvider mProvider;
		// The "pictureService" preference picks the upload provider and falls back to "twitter"
		// when it is unset.
		String pictureServiceName = PreferenceManager.getDefaultSharedPreferences(this).getString("pictureService", "twitter");

		if (pictureServiceName.equals("yfrog")) {
			mProvider = MediaProvider.YFROG;
		} else if (pictureServiceName.equals("twitpic")) {
			mProvider = MediaProvider.TWITPIC;
		} else if (pictureServiceName.equals("twitter")) {
			mProvider = MediaProvider.TWITTER;
		} else {
			// Any other stored value ends in an exception rather than a default provider.
			throw new IllegalArgumentException("Picture provider " + pictureServiceName + " unknown");
		}

		return mProvider;

	}
	
	/**
	 * Runs the upload off the UI thread; the URL parameters are ignored and the result is 0 after
	 * a successful upload, else -1.
	 */
	private class ImageSender extends AsyncTask<URL, Integer, Long> {
 	    private String url;
        @Override
        protected void onPreExecute() {
        	
		  	 // The dialog is indeterminate and cannot be cancelled, so the user cannot leave the
		  	 // screen while the upload runs.
		  	 mProgressDialog = ProgressDialog.show(TwitterConnectActivity.this, "", "Uploading image...", true);
			 mProgressDialog.setCancelable(false);
			 mProgressDialog.show();
		}
		protected Long doInBackground(URL... urls) {
			// Starts at 0, which means success, and is set to -1 only when postPicture returns
			// null.
			long result = 0;
			
			TwitterSession twitsess = new TwitterSession(TwitterConnectActivity.this);
            // Reads the token pair that TwitterSession stored when the user authorized; both
            // callers start this task only once a token is present.
            AccessToken accessToken = twitsess.getAccessToken();
            
            // Combines the app's consumer key and secret with the user's token and token secret;
            // postPicture uses both the configuration and the authorization built from it.
            Configuration conf = new ConfigurationBuilder()
            .setOAuthConsumerKey(twitter_consumer_key)
            .setOAuthConsumerSecret(twitter_secret_key)
            .setOAuthAccessToken(accessToken.getToken())
            .setOAuthAccessTokenSecret(accessToken.getTokenSecret())
            .build();
            
            OAuthAuthorization oauth = new OAuthAuthorization(conf);
			
			
			Log.d(TAG, "Start sending image...");
			if (postPicture(conf, oauth) == null) {
				result = -1;
			}
			
			return result;

		}
	
		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Long result) {
			mProgressDialog.cancel();
			
			AlertDialog.Builder alertadd = new AlertDialog.Builder(TwitterConnectActivity.this);
                // For example, a result of -1 shows "Photo upload failed.", while 0 shows the
                // success message.
                alertadd.setMessage(result == 0 ? "Photo posted successfully." : "Photo upload failed.");
                alertadd.setTitle("Twitter");
                alertadd.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                        	// Pressing OK closes the activity whatever the outcome was.
                        	TwitterConnectActivity.this.finish();
                       }
                    });
                alertadd.show();
		}
	
	}

}

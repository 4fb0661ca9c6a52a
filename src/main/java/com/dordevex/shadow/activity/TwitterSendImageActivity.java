package com.dordevex.shadow.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;

import com.test.twitter.TwitterApp;

/**
 * Checks for a stored Twitter access token and reads the username; the result is not used further.
 */
public class TwitterSendImageActivity extends Activity {

    // Twitter stuff
    private TwitterApp mTwitter;
    private static final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String twitter_secret_key = "YOUR_TWITTER_CONSUMER_SECRET";

    private static final String twitpic_api_key = "YOUR_TWITPIC_API_KEY";

    // LogCat tag
    private static final String TAG = "AndroidTwitpic";
    
    // Request code for starting the camera application.
    private static final int PICK_FROM_CAMERA = 1;

    // Identifier for the selection of an image from the gallery.
    private static final int PICK_FROM_FILE = 2;

    private String mPath;

 // URI where the image returned by the camera app is stored.
 	private Uri mImageCaptureUri;
 	
 	private ProgressDialog mProgressDialog; //Progress dialog to show user that the upload is processing.

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create Twitter Application instance
        mTwitter = new TwitterApp(this, twitter_consumer_key,twitter_secret_key);
        
		boolean connected = mTwitter.hasAccessToken();
		if (connected) {
			String username = mTwitter.getUsername();
			if (username.equals("")) {
			}
		}
        
    }

}

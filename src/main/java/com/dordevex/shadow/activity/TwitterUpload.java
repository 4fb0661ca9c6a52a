/*
 * Wraps one twitter4j client, built from the given configuration and OAuth credentials, and posts
 * an image as a status. The image can come from a file or from a named stream, with or without
 * text.
 */
package com.dordevex.shadow.activity;

import java.io.File;
import java.io.InputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.Configuration;

/**
 * Posts a status with the image through twitter4j and returns the posted status's text.
 */
public class TwitterUpload implements ImageUpload {
	private Twitter twitter;

	public TwitterUpload(Configuration conf, OAuthAuthorization oauth) {
		// The client is created once and reused by every upload call on this object.
		twitter = new TwitterFactory(conf).getInstance(oauth);
	}

	public String upload(File image) throws TwitterException {
		// The one-argument forms post with an empty message, so the status carries only the media.
		return upload(image, "");
	}

	public String upload(File image, String message) throws TwitterException {
		return twitter.updateStatus(new StatusUpdate(message).media(image)).getText();
	}

	/**
	 * The stream form posts an image without a file; fileName is handed to twitter4j along with
	 * the stream.
	 */
	public String upload(String fileName, InputStream imageBody) throws TwitterException {
		return upload(fileName, imageBody, "");
	}

	public String upload(String fileName, InputStream imageBody, String message) throws TwitterException {
		return twitter.updateStatus(new StatusUpdate(message).media(fileName, imageBody)).getText();
	}
}

/*
 * Declares a way to upload an image, from a File or a named InputStream, with or without a
 * message. Each method returns a String and reports failure as TwitterException.
 */
package com.dordevex.shadow.activity;

import java.io.File;
import java.io.InputStream;

import twitter4j.TwitterException;

public interface ImageUpload {

    String upload(File image) throws TwitterException;

    String upload(File image, String message) throws TwitterException;

    String upload(String fileName, InputStream imageBody) throws TwitterException;

    String upload(String fileName, InputStream imageBody, String message) throws TwitterException;
}

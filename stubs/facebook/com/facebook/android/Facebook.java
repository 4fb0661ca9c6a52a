// Stand-in for the old Facebook Android SDK (Facebook's sign-in and Graph servers can't be had here).
// Login is a plain dialog; the Graph is in-process, read at login from the JSON file named by the
// system property facebook.graph: {"me": {...}, "friends": [{"id", "name"}, ...]}. Posts stay in memory.
// As with the network call it stands for, a request on the main thread throws NetworkOnMainThreadException.
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private JSONObject graph;
	private String accessToken;
	private final Map<String, JSONArray> posts = new HashMap<String, JSONArray>();

	/**
	 * The appId is ignored here, while the SDK's constructor rejects a null one.
	 */
	public Facebook(String appId) {
	}

	/**
	 * The permissions and activityCode are ignored, and the SDK's web or single sign-on login
	 * never runs.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			final DialogListener listener) {
		new AlertDialog.Builder(activity).setTitle("Log in to Facebook").setCancelable(false)
				.setPositiveButton("Log in", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							String path = System.getProperty("facebook.graph");
							graph = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
						} catch (Exception e) {
							listener.onError(new DialogError("Cannot read the Graph data: " + e));
							return;
						}
						accessToken = UUID.randomUUID().toString();
						Bundle values = new Bundle();
						values.putString("access_token", accessToken);
						listener.onComplete(values);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * Only me, me/friends and me or a friend's id followed by photos or feed are answered; any
	 * other path, and any method but GET or POST, gets a GraphMethodException answer, where the
	 * real Graph serves many more.
	 */
	public synchronized String request(String graphPath, Bundle params, String httpMethod)
			throws MalformedURLException, IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}
		try {
			if (accessToken == null) {
				return error("OAuthException", "An active access token must be used.");
			}
			JSONObject me = graph.getJSONObject("me");
			boolean get = "GET".equals(httpMethod);
			if (get && graphPath.equals("me")) {
				return me.toString();
			}
			if (get && graphPath.equals("me/friends")) {
				return new JSONObject().put("data", graph.getJSONArray("friends")).toString();
			}
			String[] parts = graphPath.split("/");
			String id = parts[0].equals("me") ? me.getString("id") : parts[0];
			if (parts.length != 2 || !parts[1].matches("photos|feed") || !(get || "POST".equals(httpMethod))
					|| !(id.equals(me.getString("id")) || isFriend(id))) {
				return error("GraphMethodException", "Unsupported request: " + httpMethod + " " + graphPath);
			}
			String key = id + "/" + parts[1];
			if (!posts.containsKey(key)) {
				posts.put(key, new JSONArray());
			}
			JSONArray list = posts.get(key);
			if (get) {
				return new JSONObject().put("data", list).toString();
			}
			JSONObject post = new JSONObject().put("message", params.getString("message"));
			if (parts[1].equals("photos")) {
				byte[] picture = params.getByteArray("picture");
				if (picture == null) {
					return error("GraphMethodException", "A photo needs a picture.");
				}
				post.put("picture_size", picture.length);
			}
			list.put(post);
			return new JSONObject().put("id", id + "_" + list.length()).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private boolean isFriend(String id) throws JSONException {
		JSONArray friends = graph.getJSONArray("friends");
		for (int i = 0; i < friends.length(); i++) {
			if (friends.getJSONObject(i).getString("id").equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static String error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}
}

/*
 * Every public entry point funnels into post, which runs request on a shared cached thread pool
 * and then hands the result to a main-looper Handler, so each callback runs on the main thread.
 * request builds the body with encode, sends it as a UTF-8 form and reads the body of a 200
 * answer. Any other status, and any IOException, yields an empty string instead. asyncTokenPost
 * wraps the caller's callback, so the expired-login check runs on the main thread just after the
 * caller has seen the answer.
 */
package com.renlavex.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlavex.modle.ResponseData;
import com.renlavex.widget.OtherLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form-encoded parameters on a background thread and hands the answer to the callback on
 * the main thread: the body, or "" when the request failed. A token call whose answer says the
 * login has expired also asks the user, over its activity, to log in again. The flag of the
 * callers' forms carries nothing the request needs.
 */
public class RemoteDataHandler {

	public interface Callback {
		void dataLoaded(ResponseData data);
	}

	/** The status of an answer to a token the backend no longer accepts. */
	public static final int TOKEN_INVALID = 401;

	/**
	 * Connect and read timeouts in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * A cached pool reuses idle threads or starts new ones, so concurrent posts do not queue
	 * behind one another.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void asyncLoginPost(String url, HashMap<String, String> params, Callback callback) {
		post(url, params, callback);
	}

	public static void asyncPost(String url, HashMap<String, String> params, Context context,
			boolean flag, Callback callback) {
		post(url, params, callback);
	}

	public static void asyncTokenPost(String url, final Context context, boolean flag,
			HashMap<String, String> params, final Callback callback) {
		post(url, params, new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The caller gets the answer first; an empty body from a failed request throws
				// JSONException below and is skipped.
				callback.dataLoaded(data);
				try {
					JSONObject answer = new JSONObject(data.getJson());
					// The 401 is read from the JSON body, not the HTTP status, since a non-200
					// answer arrives here as "".
					if (answer.optInt("status") == TOKEN_INVALID && context instanceof Activity) {
						OtherLoginActivity.OtherLogin(context, answer.optString("message"));
					}
				} catch (JSONException e) {
					// no answer to read
				}
			}
		});
	}

	private static void post(final String url, final Map<String, String> params,
			final Callback callback) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final String json = request(url, params);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						callback.dataLoaded(new ResponseData(json));
					}
				});
			}
		});
	}

	private static String request(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			byte[] body = encode(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// A status other than 200 is reported exactly like a network failure: an empty body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			// conn stays null when encoding or URL parsing throws first, so only a connection that
			// was opened gets disconnected.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Pairs with a null value are dropped rather than sent empty; for example {a=1,
				// b=null} encodes to "a=1".
				if (e.getValue() == null) {
					continue;
				}
				// The separator goes only between pairs, so a null or empty map gives an empty
				// body.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}

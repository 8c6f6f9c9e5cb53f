/*
 * Collects parameters in an ordered map, adds the session id, encodes them once, fetches on a
 * shared cached thread pool and posts the body text back to the main looper. deliver() then parses
 * the JSON, decides success from "code" and hands the result to whichever callback type was
 * passed, once that type's gate checks pass. The server URL fields and NetConnector.baseUrl always
 * hold one value. UploadRequest reuses EXECUTOR, fetch and parse.
 */
package com.telralor.price.net;

import android.os.Handler;
import android.os.Looper;

import com.telralor.price.core.ServiceLocator;
import com.telralor.price.account.LoginManager;
import com.telralor.price.image2.ResultCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the app's server: 0 = GET, 1 = POST (form). Sends on a background thread and
 * delivers the answer {"code":0,"msg":..,...} on the main thread. The logged-in session goes as "sid".
 */
public class HttpRequest {
	public static String BASE_URL, baseUrl, SERVER_URL, serverUrl, API_HOST, RES_HOST, imageBaseUrl;
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	static {
		// Runs once when the class loads, and a later setServerUrl call replaces every field at
		// once.
		setServerUrl(System.getProperty("price.server", "http://127.0.0.1:8080"));
	}

	public static void setServerUrl(String url) {
		BASE_URL = baseUrl = SERVER_URL = serverUrl = API_HOST = RES_HOST = imageBaseUrl = url;
		NetConnector.baseUrl = url;
	}

	private final String url;
	private final int method;
	/**
	 * LinkedHashMap keeps the order in which parameters were added, and encode() writes them in
	 * that order.
	 */
	final Map<String, String> params = new LinkedHashMap<>();
	private ResultCallback callback;

	public HttpRequest(String url, int method) {
		this.url = url;
		this.method = method;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public void send() {
		execute(callback);
	}

	public void request(Map<String, String> list, ResultCallback cb) {
		params.putAll(list);
		execute(cb);
	}

	public void execute(final ResultCallback cb) {
		LoginManager login = ServiceLocator.getLoginManager();
		// An explicit "sid" parameter wins. Otherwise the logged-in session is added, and it stays
		// in params if the same request runs again.
		if (!params.containsKey("sid") && login.isLoggedIn()) {
			params.put("sid", login.getSessionId());
		}
		// Encoded on the calling thread, so parameters added after execute() do not reach this
		// send.
		final String query = encode(params);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// GET appends the query: "/list?p=1" with query "sid=x" becomes "/list?p=1&sid=x".
				// POST sends the query as a form body instead.
				final String text = fetch(method == 1 ? url : url + (url.contains("?") ? "&" : "?") + query,
						method == 1 ? "application/x-www-form-urlencoded" : null,
						method == 1 ? query.getBytes() : null);
				// Posting to the main looper is what makes every callback run on the UI thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						deliver(cb, text);
					}
				});
			}
		});
	}

	/**
	 * Every name below makes the same call to execute() and behaves identically.
	 */
	public void executeSilently(ResultCallback cb) { execute(cb); }
	public void executeSimple(ResultCallback cb) { execute(cb); }
	public void requestWithParams(ResultCallback cb) { execute(cb); }
	public void request(ResultCallback cb) { execute(cb); }
	public void send(ResultCallback cb) { execute(cb); }
	public void sendList(ResultCallback cb) { execute(cb); }
	public void sendQuietly(ResultCallback cb) { execute(cb); }
	public void submit(ResultCallback cb) { execute(cb); }
	public void post(ResultCallback cb) { execute(cb); }
	public void get(ResultCallback cb) { execute(cb); }
	public void query(ResultCallback cb) { execute(cb); }
	public void load(ResultCallback cb) { execute(cb); }

	static String encode(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				// Example: {q="a b", n=null} encodes as "q=a+b&n=", since URLEncoder turns spaces
				// into '+' and a null value becomes empty.
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** Returns the body text, or null on a network error. */
	static String fetch(String url, String contentType, byte[] body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", contentType);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			// Status 400 and above reads the error stream, so the server's error body still
			// reaches the callback, and a missing stream leaves "".
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
			c.disconnect();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, timeouts included, gives null, which deliver() reports as ok false with
			// empty text.
			return null;
		}
	}

	static JSONObject parse(String text) {
		try {
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	void deliver(ResultCallback cb, String text) {
		if (cb == null) return;
		JSONObject json = parse(text);
		// Only a code of exactly 0 counts as success: a missing code reads as -1, and unparseable
		// text gives false.
		boolean ok = json != null && json.optInt("code", -1) == 0;
		// Replaced only after parsing, so parse still sees null while callbacks never receive null
		// text.
		if (text == null) text = "";
		if (cb instanceof ApiCallback) {
			ApiCallback a = (ApiCallback) cb;
			// The gates are checked in this order, and the first false one stops all delivery,
			// including the final onResult below.
			if (!(a.isActive() && a.isAlive() && a.isValid() && a.shouldProcess() && a.isViewActive()
					&& a.shouldDeliver() && a.canNotify() && a.shouldContinue() && a.shouldHandle())) return;
			// When shouldParse() is false the callbacks get null json, but ok is still taken from
			// the parsed text.
			JSONObject j = a.shouldParse() ? json : null;
			// All four JSON callbacks run one after another with the same arguments.
			a.onResult(this, text, j, ok);
			a.onResponse(this, text, j, ok);
			a.onJsonResult(this, text, j, ok);
			a.onComplete(this, text, j, ok);
		} else if (cb instanceof RequestCallback) {
			RequestCallback r = (RequestCallback) cb;
			// Both gates must pass, and then the JSON overload runs before the text overload
			// below.
			if (!(r.isActive() && r.isValid())) return;
			r.onResult(this, text, json, ok);
		} else if (!cb.isActive()) {
			return;
		}
		cb.onResult(this, text, ok);
	}

	/** The server's "msg" (from json, else from the raw text), or def when there is none. */
	public static String getMessage(JSONObject json, String text, String def) {
		// json wins over text, and def comes back when neither holds a non-empty "msg". Example:
		// json null with text {"code":1,"msg":"full"} gives "full".
		if (json == null) json = parse(text);
		String msg = json == null ? "" : json.optString("msg", "");
		return msg.isEmpty() ? def : msg;
	}

	public static String getErrorMessage(JSONObject json, String text, String def) { return getMessage(json, text, def); }
	public static String getResponseMessage(JSONObject json, String text, String def) { return getMessage(json, text, def); }
	public static String parseMessage(JSONObject json, String text, String def) { return getMessage(json, text, def); }
	public static String getResultMessage(JSONObject json, String text, String def) { return getMessage(json, text, def); }
	public static String extractMessage(JSONObject json, String text, String def) { return getMessage(json, text, def); }

	/** Every check must pass for the result to be delivered; every result method is called. */
	public static abstract class ApiCallback implements ResultCallback {
		public ApiCallback() {
		}

		public ApiCallback(boolean unused) {
		}

		public boolean isActive() { return true; }
		public boolean isAlive() { return true; }
		public boolean isValid() { return true; }
		public boolean shouldProcess() { return true; }
		public boolean isViewActive() { return true; }
		public boolean shouldDeliver() { return true; }
		public boolean canNotify() { return true; }
		public boolean shouldContinue() { return true; }
		public boolean shouldHandle() { return true; }
		public boolean shouldParse() { return true; }

		public void onResult(Object tag, String text, boolean ok) {}
		public void onResult(Object tag, String text, JSONObject json, boolean ok) {}
		public void onResponse(Object tag, String text, JSONObject json, boolean ok) {}
		public void onJsonResult(Object tag, String text, JSONObject json, boolean ok) {}
		public void onComplete(Object tag, String text, JSONObject json, boolean ok) {}
	}

	public static abstract class RequestCallback implements ResultCallback {
		public boolean isActive() { return true; }
		public boolean isValid() { return true; }

		public void onResult(Object tag, String text, boolean ok) {}
		public void onResult(Object tag, String jsonText, JSONObject json, boolean ok) {}
	}
}

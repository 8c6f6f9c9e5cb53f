/*
 * Wraps one HttpRequest and adapts this class's own ApiCallback to HttpRequest's: isAlive() is
 * forwarded, and the JSON result goes to onComplete.
 */
package com.telralor.price.net;

import org.json.JSONObject;

/** A request whose callback is named after liveness (isAlive) and completion (onComplete). */
public class NetConnector {
	/**
	 * Copies the value HttpRequest holds when this class loads, and setServerUrl keeps it updated
	 * afterwards.
	 */
	public static String baseUrl = HttpRequest.BASE_URL;

	private final HttpRequest request;

	public NetConnector(String url, int method) {
		request = new HttpRequest(url, method);
	}

	public void addParam(String key, String value) {
		request.addParam(key, value);
	}

	public void send(final ApiCallback cb) {
		// Every other HttpRequest gate keeps its default of true, so only cb.isAlive() can stop
		// delivery.
		request.execute(new HttpRequest.ApiCallback() {
			@Override
			public boolean isAlive() {
				return cb.isAlive();
			}

			@Override
			public void onResult(Object tag, String text, JSONObject json, boolean ok) {
				cb.onComplete(tag, text, json, ok);
			}
		});
	}

	/** Declares no isActive(), so callers' unqualified isActive() reaches their fragment. */
	public static abstract class ApiCallback {
		public boolean isAlive() { return true; }
		public void onComplete(Object data, String text, JSONObject response, boolean ok) {}
	}
}

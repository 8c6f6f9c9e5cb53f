/*
 * Builds a multipart/form-data body in memory on the shared HttpRequest executor, sends it through
 * HttpRequest.fetch and posts the outcome to the main thread. Success follows HttpRequest's rule:
 * parsed JSON with a code of 0.
 */
package com.telralor.price.net;

import android.os.Handler;
import android.os.Looper;

import com.telralor.price.core.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** Multipart POST of files (and the session id as "sid" when auth is required). */
public class UploadRequest {
	private String url;
	private boolean authRequired;
	private final Map<String, String> files = new LinkedHashMap<>();

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAuthRequired(boolean authRequired) {
		this.authRequired = authRequired;
	}

	public void addFile(String path, String fieldName) {
		// Keyed by field name, so a second file under the same field replaces the first.
		files.put(fieldName, path);
	}

	public void execute(final UploadCallback cb) {
		// The session id is read on the calling thread when execute runs. Without auth, or with a
		// null session, no sid part is written.
		final String sid = authRequired ? ServiceLocator.getLoginManager().getSessionId() : null;
		HttpRequest.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// nanoTime makes the boundary vary between requests, and the boundary must not
				// appear inside any file's bytes.
				String boundary = "----upload" + System.nanoTime();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				String text = null;
				try {
					if (sid != null) {
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"sid\"\r\n\r\n"
								+ sid + "\r\n").getBytes("UTF-8"));
					}
					for (Map.Entry<String, String> f : files.entrySet()) {
						File file = new File(f.getValue());
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
								+ "\"; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						// Each file is read whole into memory, so the body is at least as large as
						// all the files together.
						body.write(Files.readAllBytes(file.toPath()));
						body.write("\r\n".getBytes("UTF-8"));
					}
					// The closing boundary ends with "--", which marks the end of the body.
					body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					text = HttpRequest.fetch(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String result = text;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// isActive() is checked on the main thread just before delivery.
						if (cb.isActive()) {
							org.json.JSONObject json = HttpRequest.parse(result);
							cb.onResult(UploadRequest.this, json != null && json.optInt("code", -1) == 0,
									result == null ? "" : result);
						}
					}
				});
			}
		});
	}

	public static abstract class UploadCallback {
		public boolean isActive() { return true; }
		public void onResult(Object tag, boolean ok, String resultText) {}
	}
}

/*
 * Streams the file in 8 KB chunks on a new single-thread executor for each call, then posts the
 * outcome through a Handler on the context's main looper. url, savePath and listener must be set
 * before execute.
 */
package com.telralor.price.chongnengbase.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Executors;

/** Downloads url to savePath on a background thread; the listener hears on the main thread. */
public class FileDownloadTask {
	private String url;
	private String savePath;
	private DownloadListener listener;

	public interface DownloadListener {
		boolean isEnabled();

		void onResult(Object tag, boolean ok, String path);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void execute(Context context) {
		final Handler main = new Handler(context.getMainLooper());
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				File file = new File(savePath);
				try {
					// A savePath with no parent folder makes getParentFile() null, which throws
					// inside the try and reports failure.
					file.getParentFile().mkdirs();
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					// Any failure deletes the partial file, so a false result never leaves half a
					// download at savePath.
					file.delete();
				}
				final boolean result = ok;
				main.post(new Runnable() {
					@Override
					public void run() {
						// listener is read only when this post runs, so clearing it or having
						// isEnabled() return false drops the result. The tag passed is this task.
						if (listener != null && listener.isEnabled()) {
							listener.onResult(FileDownloadTask.this, result, savePath);
						}
					}
				});
			}
		});
	}
}

/*
 * Fetches a URL on a new thread, keeps the whole body in memory, then posts exactly one callback
 * with a code and the data to the main looper.
 */
package com.meltetra.qmad;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download assincrono (HTTP GET) com uma resposta so, na thread principal. O corpo vem inteiro na
 * memoria, entao o stream continua legivel depois que a resposta retorna.
 */
public class adDownloadManager {
	public static void admDownloadUrl(final String url, final adDowloadDelegate delegate) {
		new Thread(new Runnable() {
			public void run() {
				// Stays -1 when an exception is thrown (bad URL, no connection, read failure), so
				// the delegate then gets -1 and null data.
				int errorCode = -1;
				InputStream data = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int status = conn.getResponseCode();
					// Any 2xx status gives code 0 and the buffered body; any other status is
					// passed on as the code with null data, e.g. 404 gives errorCode 404.
					if (status >= 200 && status < 300) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;)
							out.write(buffer, 0, n);
						in.close();
						data = new ByteArrayInputStream(out.toByteArray());
						errorCode = 0;
					} else {
						errorCode = status;
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into finals so the main-thread Runnable can capture them.
				final int admErrorCode = errorCode;
				final InputStream admData = data;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						delegate.addOnDownloadResponse(admErrorCode, admData);
					}
				});
			}
		}).start();
	}

	public interface adDowloadDelegate {
		public void addOnDownloadResponse(int errorCode, InputStream data);
	}
}

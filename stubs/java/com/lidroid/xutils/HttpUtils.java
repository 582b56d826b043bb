// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), not served by any registry: sends the request
// through java.net.HttpURLConnection (so the JVM proxy settings apply) on a background thread, as a
// multipart POST when there are body or file parameters, and calls the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class HttpUtils {
	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing and takes only a String callback, unlike xUtils, whose generic send returns
	 * an HttpHandler that the caller can use to cancel the request.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				main.post(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				try {
					request(method, url, params, callBack);
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private void request(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) throws IOException {
		StringBuilder full = new StringBuilder(url);
		for (String[] p : params.queryParams) {
			full.append(full.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(p[0], "UTF-8"))
					.append('=').append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(full.toString()).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method.name());
		if (!params.bodyParams.isEmpty() || !params.fileParams.isEmpty()) {
			String boundary = "----xutils" + System.currentTimeMillis();
			final byte[] body = multipart(params, boundary);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			main.post(new Runnable() {
				@Override
				public void run() {
					// Upload progress is reported once, after the whole body is written, with
					// total equal to current; xUtils reports it in steps as the bytes go out.
					callBack.onLoading(body.length, body.length, true);
				}
			});
		}
		final int code = conn.getResponseCode();
		final String msg = conn.getResponseMessage();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		final String text = buf.toString("UTF-8");
		main.post(new Runnable() {
			@Override
			public void run() {
				if (code < 300) {
					callBack.onSuccess(new ResponseInfo<String>(text));
				} else {
					callBack.onFailure(new HttpException(code, msg), msg);
				}
			}
		});
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String[] p : params.bodyParams) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ (p[1] == null ? "" : p[1]) + "\r\n").getBytes("UTF-8"));
		}
		for (Object[] f : params.fileParams) {
			File file = (File) f[1];
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
					+ (f[2] == null ? "application/octet-stream" : f[2]) + "\r\n\r\n").getBytes("UTF-8"));
			out.write(Files.readAllBytes(file.toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}

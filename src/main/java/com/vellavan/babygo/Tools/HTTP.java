/*
 * Sends one HTTP request with form parameters and returns the response body as UTF-8 text. The
 * parameters are URL-encoded into a=1&b=2. For "post" they form the request body, and for any
 * other method they are appended to the query string. A refused connection is rethrown as
 * HttpHostConnectException. Every other I/O failure, including error status codes that make
 * getInputStream throw, is logged and gives null.
 */
package com.vellavan.babygo.Tools;

import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求: 表单 post 或带参数的 get, 返回服务器返回的文本。
 * 连不上服务器时抛 HttpHostConnectException, 其它网络错误返回 null。
 */
public class HTTP {

	private static final String TAG = "HTTP";

	public static String getString(String url, Map<String, String> map, String method) throws HttpHostConnectException {
		HttpURLConnection conn = null;
		URL u = null;
		try {
			// 参数拼成 a=1&b=2 (UTF-8)
			StringBuilder params = new StringBuilder();
			if (map != null) {
				for (Map.Entry<String, String> en : map.entrySet()) {
					if (params.length() > 0) params.append('&');
					// A null value is sent as an empty string, so {a=null} becomes a=.
					params.append(URLEncoder.encode(en.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(en.getValue() == null ? "" : en.getValue(), "UTF-8"));
				}
			}
			// Only lower-case "post" counts. "POST" or a null method falls through to a GET-style
			// request.
			boolean post = "post".equals(method);
			if (!post && params.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + params;
			}
			u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			// The limits are 15 s to connect and 30 s per read. A timeout is a
			// SocketTimeoutException, not a ConnectException, so it lands in the IOException
			// branch and gives null.
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (ConnectException e) {
			// u is assigned before any connection attempt, so its host, port and protocol are
			// available here. The port is -1 when the URL names none.
			throw new HttpHostConnectException(e, new HttpHost(u.getHost(), u.getPort(), u.getProtocol()));
		} catch (IOException e) {
			Loger.e(TAG, e);
			return null;
		} finally {
			// Runs on every path, including the rethrow, to release the connection.
			if (conn != null) conn.disconnect();
		}
	}
}

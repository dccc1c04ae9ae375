package vn.ixrivel.openwifi.common.network_service.utils;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HttpConnectionUtils {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Sends the params to the url (a null method is GET, with the params as the query; other
	 * methods send them as a form) and hands the handler, when there is one, arg1 0 with the reply's
	 * JSONObject, or arg1 1 when the request fails or the reply is not JSON.
	 */
	public static void getFromURL(String url, List<NameValuePair> params, Handler handler,
			RequestMethod method) {
		Message msg = new Message();
		try {
			String query = encode(params);
			boolean get = method == null || method == RequestMethod.GET;
			if (get && query.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod(get ? "GET" : method.name());
			if (!get) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() / 100 != 2) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			msg.obj = new JSONObject(body.toString("UTF-8"));
			msg.arg1 = 0;
		} catch (Exception e) {
			msg.arg1 = 1;
		}
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	private static String encode(List<NameValuePair> params) throws Exception {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (NameValuePair param : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
		}
		return query.toString();
	}

	public static Thread performOnBackgroundThread(final Runnable runnable) {
		Thread t = new Thread(runnable);
		t.start();
		return t;
	}
}

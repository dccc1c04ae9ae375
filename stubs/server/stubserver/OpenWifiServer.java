// Stand-in for the Open Wifi server and the Facebook graph's /me, for the tests and the start
// runner: a small HTTP server on a free port of 127.0.0.1 that keeps the networks of
// stubs/server/networks.json in memory and the profiles of stubs/server/profiles.json by token.
// It answers any path prefix, so openwifi.server and openwifi.graph can both be url().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWifiServer implements HttpHandler {
	private static final double NEAR_METRES = 1000;
	private static final String[] FIELDS = { "SSID", "passkey", "email", "lattitue", "longitue",
			"facebookid", "facebook_name", "facebook_img" };

	private final HttpServer http;
	private final Map<String, JSONObject> networks = new LinkedHashMap<String, JSONObject>();
	private final JSONObject profiles;
	/** While true, every request fails with HTTP 503, as a server that is down. */
	public volatile boolean down;

	public OpenWifiServer(String networksFile, String profilesFile) throws IOException, JSONException {
		JSONArray list = new JSONArray(read(networksFile));
		for (int i = 0; i < list.length(); i++) {
			JSONObject network = list.getJSONObject(i);
			networks.put(network.getString("BSSID"), network);
		}
		profiles = new JSONObject(read(profilesFile));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		http.start();
	}

	/** The server on the data files in stubs/server. */
	public static OpenWifiServer start() throws IOException, JSONException {
		return new OpenWifiServer("stubs/server/networks.json", "stubs/server/profiles.json");
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The network stored under the BSSID, or null. */
	public synchronized JSONObject network(String bssid) {
		return networks.get(bssid);
	}

	public void stop() {
		http.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object reply;
		try {
			Map<String, String> p = params(exchange);
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			synchronized (this) {
				if (down) {
					status = 503;
					reply = new JSONObject().put("error", "down");
				} else if (name.equals("me")) {
					reply = profiles.optJSONObject(value(p, "access_token"));
					if (reply == null) {
						status = 400;
						reply = new JSONObject().put("error", "unknown access token");
					}
				} else if (name.equals("getwifi.php")) {
					reply = new JSONObject().put("data", near(value(p, "lat"), value(p, "lon")));
				} else if (name.equals("insertwifi.php")) {
					reply = new JSONObject().put("data", insert(p));
				} else if (name.equals("updatetotaluser.php")) {
					reply = new JSONObject().put("data", add(value(p, "BSSID"), "noofuser", value(p, "noofuser")));
				} else if (name.equals("updatetotaltimeshowads.php")) {
					reply = new JSONObject().put("data", add(value(p, "BSSID"), "adshowtotaltime", value(p, "adshowtotaltime")));
				} else if (name.equals("updatetotaltimeclickads.php")) {
					reply = new JSONObject().put("data", add(value(p, "BSSID"), "adclicks", "1"));
				} else {
					status = 404;
					reply = new JSONObject().put("error", "no such page");
				}
			}
		} catch (Exception e) {
			status = 400;
			reply = "{\"error\":\"bad request\"}";
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The networks within NEAR_METRES of lat/lon; all of them when either is empty. */
	private JSONArray near(String lat, String lon) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject network : networks.values()) {
			if (lat.isEmpty() || lon.isEmpty() || metres(Double.parseDouble(lat), Double.parseDouble(lon),
					network.getDouble("lattitue"), network.getDouble("longitue")) <= NEAR_METRES) {
				JSONObject row = new JSONObject();
				for (String key : new String[] { "BSSID", "SSID", "passkey", "lattitue", "longitue", "adshowtotaltime" }) {
					row.put(key, network.optString(key));
				}
				list.put(row);
			}
		}
		return list;
	}

	/** "1" for a new network, "2" for an update, "0" without BSSID or SSID. */
	private String insert(Map<String, String> p) throws JSONException {
		String bssid = value(p, "BSSID");
		if (bssid.isEmpty() || value(p, "SSID").isEmpty()) {
			return "0";
		}
		JSONObject network = networks.get(bssid);
		boolean isNew = network == null;
		if (isNew) {
			network = new JSONObject().put("BSSID", bssid).put("adshowtotaltime", "0");
			networks.put(bssid, network);
		}
		for (String field : FIELDS) {
			network.put(field, value(p, field));
		}
		return isNew ? "1" : "2";
	}

	/** Adds amount to the network's counter: "1", or "0" for an unknown BSSID. */
	private String add(String bssid, String counter, String amount) throws JSONException {
		JSONObject network = networks.get(bssid);
		if (network == null) {
			return "0";
		}
		network.put(counter, String.valueOf(Long.parseLong(network.optString(counter, "0")) + Long.parseLong(amount)));
		return "1";
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String value(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value;
	}

	/** The query's params and, for a form, the body's. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), p);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		parse(body.toString("UTF-8"), p);
		return p;
	}

	private static void parse(String query, Map<String, String> p) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}
}

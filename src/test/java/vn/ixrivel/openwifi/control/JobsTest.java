/*
 * Drives each user job through the real screens under Robolectric. Host resets the session state
 * before each test and destroys the opened screens after it. Host.scan, connectWifi and locate
 * stand in for the device. Server checks read a network's record by BSSID before the action and
 * wait for the expected change after it, because the app reports on background threads.
 */
package vn.ixrivel.openwifi.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.facebook.Session;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import vn.ixrivel.openwifi.Host;
import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.ConstCommon;
import vn.ixrivel.openwifi.common.UtilsCommon;
import vn.ixrivel.openwifi.model.entity.EntityWifi;
import vn.ixrivel.openwifi.model.object.ObjectFacebook;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

/** One test a job, through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends Host {
	/**
	 * Access point addresses that key the server's network records; the tests expect CAFE and BOOK
	 * near the located point and RIVER away from it.
	 */
	static final String CAFE = "00:1a:2b:3c:4d:01", BOOK = "00:1a:2b:3c:4d:02", RIVER = "00:1a:2b:3c:4d:04";

	@Test
	public void startOpensTheThreeScreens() {
		HomeActivity home = Host.open(HomeActivity.class, null).get();
		assertEquals("Open Your Wifi", ((TextView) home.findViewById(R.id.btnOpenYourWifi)).getText().toString());
		int[] buttons = { R.id.btnFreeWifi, R.id.btnMapWifi, R.id.btnOpenYourWifi };
		Class<?>[] screens = { FreeWifiActivity.class, MapWifiActivity.class, FacebookAccountActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the start it returns, so each pass checks only the
			// screen its own click opened.
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void freeListJoinsANetworkSeenByTheScan() {
		Host.scan("Cafe Lake", CAFE, "Riverside Hall", RIVER, "Elsewhere", "aa:bb:cc:dd:ee:ff");
		// Read first, so the last wait can expect exactly one more user after the join.
		long users = Host.server.network(CAFE).optLong("noofuser");
		FreeWifiActivity screen = Host.open(FreeWifiActivity.class, null).get();
		// Once the location is known, the list holds the networks near it only
		Host.waitFor(() -> {
			// Located again on every pass, so a location listener the screen registers later still
			// gets a fix.
			Host.locate(21.0286, 105.8541);
			// The scan holds three BSSIDs, but only CAFE is both scanned and near the point, so
			// the count is 1.
			return screen.listView.getAdapter() != null && screen.listView.getAdapter().getCount() == 1;
		});
		assertTrue(screen.listView.isShown());
		// A ListView has no row views until it is measured and laid out, and Host.row does that.
		View row = Host.row(screen.listView, 0);
		assertEquals("Cafe Lake", ((TextView) row.findViewById(R.id.nameWifi)).getText().toString());

		row.findViewById(R.id.lnItemWifi).performClick();
		Host.waitFor(() -> !Host.wifiManager().getConfiguredNetworks().isEmpty());
		// The SSID carries the quotes that UtilsCommon.connectWifi puts around it.
		assertEquals("\"Cafe Lake\"", Host.wifiManager().getConfiguredNetworks().get(0).SSID);
		// Robolectric never connects by itself, so the test reports the link to CAFE that the
		// screen waits for.
		Host.connectWifi(CAFE);
		Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(ChromeBrowserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The joined BSSID is stored under KEY_WIFI_STORE, where the ad reports later look for it.
		assertEquals(CAFE, UtilsCommon.getStringSetting(screen, ConstCommon.KEY_WIFI_STORE));
		Host.waitFor(() -> Host.server.network(CAFE).optLong("noofuser") == users + 1);
	}

	@Test
	public void savedListMarksRangeAndDeletes() {
		EntityWifi entity = new EntityWifi(Host.context());
		entity.add(wifi("Cafe Lake", CAFE));
		entity.add(wifi("Riverside Hall", RIVER));
		Host.scan("Cafe Lake", CAFE);
		FreeWifiActivity screen = Host.open(FreeWifiActivity.class, null).get();
		ListView saved = (ListView) screen.findViewById(R.id.listViewWifiSave);
		assertEquals(2, saved.getAdapter().getCount());
		// The scan sees only CAFE, so the saved Cafe Lake is marked available (1) and Riverside
		// Hall is marked 0.
		assertEquals(1, ((ObjectWifi) saved.getAdapter().getItem(0)).getWifiAvailable());

		Host.row(saved, 1).findViewById(R.id.lnWifiSaved).performClick();
		// Tapping a saved network the scan misses shows this toast instead of joining.
		assertEquals(screen.getString(R.string.wifi_not_available), ShadowToast.getTextOfLatestToast());

		Host.row(saved, 1).findViewById(R.id.btnDelete).performClick();
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals(1, entity.getCount());
		// Delete removes the row from both the adapter and the database.
		assertFalse(entity.checkWifi(RIVER));
	}

	@Test
	public void policyLinkOpensTheBrowserOnlyOnline() {
		FreeWifiActivity screen = Host.open(FreeWifiActivity.class, null).get();
		// Robolectric starts with an active network, so the link opens the browser with the policy
		// address as an extra.
		screen.findViewById(R.id.free_wifi_go).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChromeBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(screen.getString(R.string.link_policy), intent.getStringExtra(ConstCommon.KEY_LINK_POLICY));

		offline();
		screen.findViewById(R.id.free_wifi_go).performClick();
		// With no active network, nothing starts and a toast explains why.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertEquals(screen.getString(R.string.not_connect_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browserLoadsTypedAddressesAndShowsProgress() {
		ChromeBrowserActivity browser = Host.open(ChromeBrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/start"))).get();
		WebView web = browser.getWebView();
		assertEquals("http://example.org/start", shadowOf(web).getLastLoadedUrl());

		EditText url = (EditText) browser.findViewById(R.id.url);
		url.setText("example.net/page");
		url.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.net/page", shadowOf(web).getLastLoadedUrl());

		shadowOf(web).setCanGoBack(true);
		// Back only goes back when the WebView can, which is why setCanGoBack comes first.
		browser.findViewById(R.id.prev).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		shadowOf(web).getWebChromeClient().onProgressChanged(web, 45);
		// Drawable levels run from 0 to 10000, so progress 45 becomes level 45 × 100 = 4500.
		assertEquals(4500, browser.findViewById(R.id.toolbar).getBackground().getLevel());
	}

	@Test
	public void adsRunTheFreeTimeAndReportIt() {
		// BOOK is the network whose ad clicks and shown time get reported.
		UtilsCommon.setStringSetting(Host.context(), ConstCommon.KEY_WIFI_STORE, BOOK);
		long clicks = Host.server.network(BOOK).optLong("adclicks");
		long shown = Host.server.network(BOOK).optLong("adshowtotaltime");
		ActivityController<ChromeBrowserActivity> controller = Host.open(ChromeBrowserActivity.class, null);
		ChromeBrowserActivity browser = controller.get();
		TextView countdown = (TextView) browser.findViewById(R.id.chrome_text_time_down);
		// The first period is minuterFirst, 5 minutes, shown as 05:00.
		Host.waitFor(() -> countdown.getText().toString().equals("05:00"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten one-second ticks: the first borrows a minute, turning 05:00 into 04:59, and the next
		// nine count down to 04:50.
		Host.waitFor(() -> countdown.getText().toString().equals("04:50"));

		browser.findViewById(R.id.app_admob_banner).performClick();
		Host.waitFor(() -> Host.server.network(BOOK).optLong("adclicks") == clicks + 1);
		controller.pause().stop();
		// Leaving after an ad click starts a new period of minuterWait minutes and keeps the
		// session running.
		assertEquals(ConstCommon.minuterWait, ConstCommon.minuterService);
		assertTrue(ConstCommon.isServiceRunning);
		// The report matches the ten seconds the ad was shown.
		Host.waitFor(() -> Host.server.network(BOOK).optLong("adshowtotaltime") == shown + 10);

		controller.restart().resume().pause().stop();
		assertFalse(ConstCommon.isServiceRunning);
		// Leaving again with no new click ends the session and kills the process.
		Host.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void mapSavesANetworkNearALongPress() {
		// Set before the screen opens, so a last known location already exists when the map
		// starts.
		Host.locate(21.0286, 105.8541);
		MapWifiActivity map = Host.open(MapWifiActivity.class, null).get();
		Host.waitFor(() -> map.currentLocation != null);
		assertEquals(21.0286, map.googleMap.getCameraPosition().target.latitude, 1e-9);

		ViewGroup mapView = (ViewGroup) ((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
		mapView.performLongClick();
		// The progress bar hides once the nearby networks have loaded from the server.
		Host.waitFor(() -> map.progressBarLoading.getVisibility() == View.GONE);
		List<String> ssids = map.listWifiOnServer.stream().map(ObjectWifi::getWifiSSID).collect(Collectors.toList());
		assertTrue(ssids.containsAll(Arrays.asList("Cafe Lake", "Book Shop", "Old Quarter Inn")));
		// Riverside Hall is away from the point, so the load leaves it out.
		assertFalse(ssids.contains("Riverside Hall"));
		assertEquals(21.0285, map.googleMap.getCameraPosition().target.latitude, 1e-9);

		View infoWindow = mapView.getChildAt(0);
		infoWindow.performClick();
		// Tapping the info window saves that network to the database.
		assertEquals("Insert Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new EntityWifi(Host.context()).getCount());

		UtilsCommon.connectWifi(map, "Cafe Lake", "lake1234");
		UtilsCommon.setStringSetting(map, ConstCommon.KEY_WIFI_SSID, "Cafe Lake");
		map.onUserLeaveHint();
		// onUserLeaveHint drops the network whose SSID is stored under KEY_WIFI_SSID, so no
		// configuration remains.
		assertTrue(Host.wifiManager().getConfiguredNetworks().isEmpty());
	}

	@Test
	public void facebookLoginOpensTheShareScreenWithTheProfile() {
		FacebookAccountActivity login = Host.open(FacebookAccountActivity.class, null).get();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(Session.LOGIN_ACTION, request.intent.getAction());
		// Removes the login request from the plain start queue too, so the wait below sees only
		// the next start.
		shadowOf(login).getNextStartedActivity();

		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, "token-an"));
		Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent share = shadowOf(login).getNextStartedActivity();
		assertEquals(OpenWifiActivity.class.getName(), share.getComponent().getClassName());
		ObjectFacebook profile = (ObjectFacebook) share.getSerializableExtra(ConstCommon.KEY_FACEBOOK);
		assertEquals("100001", profile.getFacebookId());
		assertEquals("Nguyen Van An", profile.getName());
	}

	@Test
	public void shareSendsTheSelectedNetwork() {
		Host.scan("Cafe Lake", CAFE, "Home Net", "00:1a:2b:3c:4d:77");
		OpenWifiActivity share = openShareScreen();
		// The first spinner entry is Cafe Lake, filled with its known password.
		assertEquals("lake1234", ((ObjectWifi) share.spinnerSSID.getAdapter().getItem(0)).getWifiPassword());

		share.spinnerSSID.setSelection(1);
		share.edPasswordKey.setText("home-pass");
		share.edEmail.setText("an@example.com");
		share.btnUpdate.performClick();
		// The upload runs off the main thread, so the test waits for the success toast.
		Host.waitFor(() -> share.getString(R.string.insert_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("home-pass", Host.server.network("00:1a:2b:3c:4d:77").optString("passkey"));
		// The server's record for the new BSSID holds the typed password and the profile's id.
		assertEquals("100001", Host.server.network("00:1a:2b:3c:4d:77").optString("facebookid"));
	}

	/** The share screen of a logged-in user at the lake, once its spinner is filled. */
	static OpenWifiActivity openShareScreen() {
		ObjectFacebook profile = new ObjectFacebook();
		profile.setFacebookId("100001");
		profile.setName("Nguyen Van An");
		OpenWifiActivity share = Host.open(OpenWifiActivity.class, new Intent().putExtra(ConstCommon.KEY_FACEBOOK, profile)).get();
		Host.waitFor(() -> {
			Host.locate(21.0286, 105.8541);
			// The spinner adapter is set only once a location is known, so its existence marks a
			// filled spinner.
			return share.adapterSpinner != null;
		});
		return share;
	}

	static ObjectWifi wifi(String ssid, String bssid) {
		ObjectWifi wifi = new ObjectWifi();
		wifi.setWifiSSID(ssid);
		wifi.setWifiBSSID(bssid);
		return wifi;
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) Host.context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, the screens treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}

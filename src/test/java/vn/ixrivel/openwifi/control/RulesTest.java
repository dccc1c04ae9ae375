/*
 * Robolectric tests that drive the app's screens through the Host helpers and a server reached as
 * Host.server, then check the static session fields on ConstCommon, stored settings, toasts and
 * what the server has stored. They cover the timed free-wifi session, saving networks from the
 * map, the login and share forms, and closing screens. Much of the state under test is static on
 * ConstCommon, so tests set the fields they rely on before acting and wait on conditions with
 * Host.waitFor.
 */
package vn.ixrivel.openwifi.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.facebook.Session;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import vn.ixrivel.openwifi.Host;
import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.ConstCommon;
import vn.ixrivel.openwifi.common.UtilsCommon;
import vn.ixrivel.openwifi.model.entity.EntityWifi;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Host {
	/**
	 * INN must be a BSSID the server already knows, because the ad test reads its adshowtotaltime
	 * through Host.server.network before anything is inserted.
	 */
	static final String BOOK = JobsTest.BOOK, INN = "00:1a:2b:3c:4d:03";

	// The free-time session

	@Test
	public void backSkipsTheStopsAccountingOnce() {
		// Storing BOOK first gives the final assertion something that the stop accounting would
		// otherwise be expected to clear.
		UtilsCommon.setStringSetting(Host.context(), ConstCommon.KEY_WIFI_STORE, BOOK);
		ActivityController<ChromeBrowserActivity> controller = Host.open(ChromeBrowserActivity.class, null);
		Host.waitFor(() -> ConstCommon.isServiceRunning);
		// The back press comes before stop, and the test expects stop then to leave the service
		// running and the stored BSSID untouched.
		controller.get().onBackPressed();
		controller.pause().stop();
		assertTrue(ConstCommon.isServiceRunning);
		assertEquals(BOOK, UtilsCommon.getStringSetting(Host.context(), ConstCommon.KEY_WIFI_STORE));
	}

	@Test
	public void aLaterAdStopCountsTheWaitPeriodOnly() {
		UtilsCommon.setStringSetting(Host.context(), ConstCommon.KEY_WIFI_STORE, INN);
		// The counter is read before acting so that the last wait can check an exact increase of
		// 60 rather than a fixed value.
		long shown = Host.server.network(INN).optLong("adshowtotaltime");
		ActivityController<OpenWifiActivity> controller = Host.open(OpenWifiActivity.class, null);
		// These fields fake a session already under way, not the first one, with one minute less
		// than minuterWait on the clock.
		ConstCommon.isServiceRunning = true;
		ConstCommon.isFirst = false;
		ConstCommon.minuterService = ConstCommon.minuterWait - 1;
		// With the AdView stub, a click on the view calls the listener's onAdOpened.
		controller.get().findViewById(R.id.adView).performClick();
		controller.pause().stop();
		// Only 60 seconds are expected to be counted, and the minute counter is expected to go
		// back to minuterWait.
		assertEquals(60, ConstCommon.totalSecondService);
		assertEquals(ConstCommon.minuterWait, ConstCommon.minuterService);
		Host.waitFor(() -> Host.server.network(INN).optLong("adshowtotaltime") == shown + 60);
	}

	@Test
	public void aStopWithoutAJoinedNetworkEndsTheSessionWithoutKillingTheApp() {
		// No KEY_WIFI_STORE is set here, so the screen stops without a joined network while 30
		// seconds of the session remain.
		ActivityController<FreeWifiActivity> controller = Host.open(FreeWifiActivity.class, null);
		ConstCommon.isServiceRunning = true;
		ConstCommon.secondService = 30;
		controller.pause().stop();
		assertFalse(ConstCommon.isServiceRunning);
		assertEquals(0, ConstCommon.totalSecondService);
		assertEquals(ConstCommon.minuterFirst, ConstCommon.minuterService);
		Host.waitFor(() -> true);
		// ShadowProcess records kills made through Process.killProcess, so this checks that the
		// stop did not kill the app's own process.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void theFreeTimeEndsAtZeroAndDropsTheNetwork() {
		UtilsCommon.connectWifi(Host.context(), "Book Shop", "");
		UtilsCommon.setStringSetting(Host.context(), ConstCommon.KEY_WIFI_SSID, "Book Shop");
		ConstCommon.isServiceRunning = true;
		// Zero minutes and two seconds: after one second of main-looper time the session is still
		// running, and after the second it has ended.
		ConstCommon.minuterService = 0;
		ConstCommon.secondService = 2;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ConstCommon.isServiceRunning);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(ConstCommon.isServiceRunning);
		// An empty list of configured networks shows that the network joined above was removed
		// when the time ran out.
		assertTrue(Host.wifiManager().getConfiguredNetworks().isEmpty());
	}

	@Test
	public void aConnectedNetworkOpensTheBrowserStraightAway() {
		Host.scan("Book Shop", BOOK);
		// The scanned network is already the connected one, so the row click is expected to skip
		// joining and start the browser at once.
		Host.connectWifi(BOOK);
		FreeWifiActivity screen = Host.open(FreeWifiActivity.class, null).get();
		Host.waitFor(() -> screen.listView.getAdapter() != null);
		Host.row(screen.listView, 0).performClick();
		assertEquals(ChromeBrowserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ConstCommon.isServiceRunning);
		assertEquals(BOOK, UtilsCommon.getStringSetting(screen, ConstCommon.KEY_WIFI_STORE));
	}

	@Test
	public void aJoinThatEndsOnAnotherNetworkOpensNothing() {
		Host.scan("Cafe Lake", JobsTest.CAFE);
		// The connection ends on a BSSID other than the scanned CAFE row, so the join is expected
		// to fail.
		Host.connectWifi("00:1a:2b:3c:4d:77");
		FreeWifiActivity screen = Host.open(FreeWifiActivity.class, null).get();
		Host.waitFor(() -> screen.listView.getAdapter() != null);
		View row = Host.row(screen.listView, 0);
		row.findViewById(R.id.lnItemWifi).performClick();
		// The row's progress bar going to GONE marks the end of the join attempt, after which
		// nothing may have been started or stored.
		Host.waitFor(() -> row.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("", UtilsCommon.getStringSetting(screen, ConstCommon.KEY_WIFI_STORE));
	}

	@Test
	public void aServerThatIsDownLeavesTheFreeListEmpty() {
		Host.scan("Book Shop", BOOK);
		// While down is set, the server answers every request with HTTP 503; the finally block
		// clears it even when an assertion fails.
		Host.server.down = true;
		try {
			FreeWifiActivity screen = Host.open(FreeWifiActivity.class, null).get();
			Host.waitFor(() -> screen.listView.getAdapter() != null);
			assertEquals(0, screen.listView.getAdapter().getCount());
			// The spinner is expected to be INVISIBLE, not GONE, once loading ends with nothing.
			assertEquals(View.INVISIBLE, screen.progressBarLoading.getVisibility());
		} finally {
			Host.server.down = false;
		}
	}

	// Saving networks from the map

	@Test
	public void theMapUpdatesASavedNetworkAndKeepsTenAtMost() {
		EntityWifi entity = new EntityWifi(Host.context());
		// Nine saved networks (BSSIDs ending 00 to 08) leave room for exactly one insert from the
		// map before the limit of ten.
		for (int i = 0; i < 9; i++) {
			entity.add(JobsTest.wifi("Saved " + i, "10:00:00:00:00:0" + i));
		}
		Host.locate(21.0286, 105.8541);
		MapWifiActivity map = Host.open(MapWifiActivity.class, null).get();
		Host.waitFor(() -> map.currentLocation != null);
		// In the map stub this view turns a long press into a long click on the camera's target,
		// and the info window it shows is added as its first child.
		ViewGroup mapView = (ViewGroup) ((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
		mapView.performLongClick();
		Host.waitFor(() -> map.progressBarLoading.getVisibility() == View.GONE);
		// The first click on the info window saves the network (count 9 to 10); the second click
		// on the same network updates it, so the count stays 10.
		mapView.getChildAt(0).performClick();
		assertEquals("Insert Successfully", ShadowToast.getTextOfLatestToast());
		mapView.getChildAt(0).performClick();
		assertEquals("Update Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(10, entity.getCount());

		// With ten stored, add is expected to return 0 and leave the count at 10.
		assertEquals(0, entity.add(JobsTest.wifi("Eleventh", "10:00:00:00:00:99")));
		assertEquals(10, entity.getCount());
	}

	@Test
	public void theMapSaysWhenNoNetworkIsNear() {
		// A point the test expects to have no stored network nearby, so the long press ends in the
		// "no open wifi" toast.
		Host.locate(0.5, 0.5);
		MapWifiActivity map = Host.open(MapWifiActivity.class, null).get();
		Host.waitFor(() -> map.currentLocation != null);
		((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0).performLongClick();
		Host.waitFor(() -> map.progressBarLoading.getVisibility() == View.GONE);
		assertEquals(map.getString(R.string.don_t_have_any_open_wifi_at_here), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLongPressBeforeMyLocationIsKnownStillShowsTheNetworks() {
		MapWifiActivity map = Host.open(MapWifiActivity.class, null).get();
		// Only the camera is moved; the map stub reports the camera's target on a long press, so
		// networks load while currentLocation stays null.
		map.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(21.0286, 105.8541), 16f, 0f, 0f)));
		((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0).performLongClick();
		Host.waitFor(() -> map.progressBarLoading.getVisibility() == View.GONE);
		assertNull(map.currentLocation);
		assertFalse(map.listWifiOnServer.isEmpty());
	}

	@Test
	public void myLocationIsFoundOnceAMapOpenedOfflineIsOnline() {
		ConnectivityManager cm = (ConnectivityManager) Host.context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so that it can be restored after JobsTest.offline while
		// the map is already open.
		NetworkInfo online = cm.getActiveNetworkInfo();
		JobsTest.offline();
		MapWifiActivity map = Host.open(MapWifiActivity.class, null).get();
		shadowOf(cm).setActiveNetworkInfo(online);
		Host.locate(21.0286, 105.8541);
		map.findViewById(R.id.btnMyLocation).performClick();
		Host.waitFor(() -> map.currentLocation != null);
		// The camera is expected to land on the location given to Host.locate, to within 1e-9
		// degrees.
		assertEquals(21.0286, map.googleMap.getCameraPosition().target.latitude, 1e-9);
	}

	// Login and sharing

	@Test
	public void anUnknownTokenOpensNoShareScreen() throws InterruptedException {
		FacebookAccountActivity login = Host.open(FacebookAccountActivity.class, null).get();
		// In the Session stub, opening asks for the login screen with startActivityForResult.
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// The login intent is also queued as a plain started activity; taking it here leaves the
		// queue empty, so the last assertion only sees what starts after the token.
		shadowOf(login).getNextStartedActivity();
		shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, "token-unknown"));
		Host.waitFor(() -> login.access_token != null);
		// The fixed sleep gives the token's lookup time to finish before the last wait and check.
		Thread.sleep(500);
		Host.waitFor(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theShareFormRefusesWhatIsMissingOrInvalid() {
		Host.scan("Book Shop", BOOK);
		OpenWifiActivity share = JobsTest.openShareScreen();
		// Each click is expected to stop at the first missing or invalid field, in the order
		// password, email, email format, with its own toast.
		share.edPasswordKey.setText("");
		share.btnUpdate.performClick();
		assertEquals(share.getString(R.string.password_wifi_not_null), ShadowToast.getTextOfLatestToast());
		share.edPasswordKey.setText("secret");
		share.btnUpdate.performClick();
		assertEquals(share.getString(R.string.email_not_null), ShadowToast.getTextOfLatestToast());
		share.edEmail.setText("not-an-email");
		share.btnUpdate.performClick();
		assertEquals(share.getString(R.string.email_invalid), ShadowToast.getTextOfLatestToast());
		// No dialog is ever created while the form is refused.
		assertNull(share.dialog);
	}

	@Test
	public void theShareFormWaitsForANetworkAndNeedsNoProfile() {
		Host.scan("Garden", "00:1a:2b:3c:4d:66");
		OpenWifiActivity share = Host.open(OpenWifiActivity.class, null).get();
		share.edPasswordKey.setText("garden-pass");
		share.edEmail.setText("an@example.com");
		share.btnUpdate.performClick();
		// Submitting before the screen has a network is expected to fail with update_failt and
		// leave the dialog hidden.
		assertEquals(share.getString(R.string.update_failt), ShadowToast.getTextOfLatestToast());
		assertFalse(share.dialog.isShowing());

		// The location is set again on each poll until the spinner's adapter exists, that is until
		// the screen has found the network.
		Host.waitFor(() -> {
			Host.locate(21.0286, 105.8541);
			return share.adapterSpinner != null;
		});
		share.edPasswordKey.setText("garden-pass");
		share.edEmail.setText("an@example.com");
		share.btnUpdate.performClick();
		Host.waitFor(() -> share.getString(R.string.insert_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("garden-pass", Host.server.network("00:1a:2b:3c:4d:66").optString("passkey"));
		// An empty facebookid shows that the insert went through without any login profile.
		assertEquals("", Host.server.network("00:1a:2b:3c:4d:66").optString("facebookid"));
	}

	@Test
	public void theShareScreenToastsTheServersAnswer() {
		// The second scanned network has an empty SSID.
		Host.scan("Book Shop", BOOK, "", "00:1a:2b:3c:4d:88");
		OpenWifiActivity share = JobsTest.openShareScreen();
		share.edPasswordKey.setText("new-pass");
		share.edEmail.setText("an@example.com");
		share.btnUpdate.performClick();
		Host.waitFor(() -> share.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("new-pass", Host.server.network(BOOK).optString("passkey"));

		share.spinnerSSID.setSelection(1);
		// Changing the spinner's selection is expected to clear the password field.
		Host.waitFor(() -> share.edPasswordKey.getText().length() == 0);
		share.edPasswordKey.setText("new-pass");
		share.edEmail.setText("an@example.com");
		share.btnUpdate.performClick();
		// The server answers "0" to an insert without an SSID, so this submission fails and
		// nothing is stored under that BSSID.
		Host.waitFor(() -> share.getString(R.string.update_failt).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Host.server.network("00:1a:2b:3c:4d:88"));

		// Clearing the toasts stops the next wait from matching the update_failt toast left by the
		// previous step.
		ShadowToast.reset();
		Host.server.down = true;
		try {
			share.btnUpdate.performClick();
			Host.waitFor(() -> share.getString(R.string.update_failt).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(share.dialog.isShowing());
		} finally {
			Host.server.down = false;
		}
	}

	// Closing the screens

	@Test
	public void closingAScreenEndsItsThreadsAndLocationUpdates() throws InterruptedException {
		Host.locate(21.0286, 105.8541);
		LocationManager lm = (LocationManager) Host.context().getSystemService(Context.LOCATION_SERVICE);
		ActivityController<FreeWifiActivity> free = Robolectric.buildActivity(FreeWifiActivity.class).setup();
		ActivityController<OpenWifiActivity> share = Robolectric.buildActivity(OpenWifiActivity.class).setup();
		ActivityController<ChromeBrowserActivity> browser = Robolectric.buildActivity(ChromeBrowserActivity.class).setup();
		// Exactly two listeners are expected to register, one each for the free-wifi and share
		// screens, before anything is closed.
		Host.waitFor(() -> shadowOf(lm).getLocationUpdateListeners().size() == 2);
		for (ActivityController<?> screen : Arrays.asList(free, share, browser)) {
			screen.pause().stop().destroy();
		}
		// Every location listener is expected to be removed once all three screens are destroyed.
		Host.waitFor(() -> shadowOf(lm).getLocationUpdateListeners().isEmpty());
		for (Thread thread : new Thread[] { free.get().mThread, free.get().threadGetCurrentLocation, share.get().mThread,
				share.get().threadGetCurrentLocation, browser.get().mThread }) {
			// Each thread gets up to three seconds to end after its screen is destroyed.
			thread.join(3000);
			assertFalse(thread.isAlive());
		}
	}
}

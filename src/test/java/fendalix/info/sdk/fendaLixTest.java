/*
 * Runs fendaLix's static calls against WebServiceStub over HTTPS on localhost, with Host binding
 * the service, setting Bluetooth and putting beacons in the air. The listener appends each status
 * and location in arrival order, and the tests compare those lists whole, so an extra or missing
 * callback fails them. One stub serves the whole class and is stopped after the last test, and
 * every test ends with destory.
 */
package fendalix.info.sdk;

import static fendalix.info.sdk.Host.await;
import static fendalix.info.sdk.Host.bluetooth;
import static fendalix.info.sdk.Host.iBeacon;
import static fendalix.info.sdk.Host.idleFor;
import static fendalix.info.sdk.Host.inTheAir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import fendalix.stub.WebServiceStub;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * fendaLix against WebServiceStub, with Host doing the host's part.
 */
@RunWith(RobolectricTestRunner.class)
public class fendaLixTest {
	private static WebServiceStub stub;
	private final List<Integer> statuses = new ArrayList<Integer>();
	private final List<String> locations = new ArrayList<String>();
	private final fendaLixListener listener = new fendaLixListener() {
		public void fendaLixDidUpdateStatus(int status) {
			statuses.add(status);
		}
		public void fendaLixDidReciveLocation(String location) {
			locations.add(location);
		}
	};
	private Application app;

	/**
	 * The stub starts inside the first test, once Robolectric has set up its TLS provider.
	 */
	@Before
	public void bindableService() throws Exception {
		if (stub == null)
			stub = new WebServiceStub(0);
		// Set before every test, since initializeErrorPaths points it at a closed port.
		System.setProperty("fendalix.configUrl", "https://localhost:" + stub.port() + "/api");
		app = RuntimeEnvironment.getApplication();
		// Each test gets a fresh Robolectric application, so the service binding is registered
		// again.
		Host.bindableService(app);
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	private void initializeWithBluetoothOn() throws InterruptedException {
		bluetooth(app, true, true);
		fendaLix.initialize(app, listener, "demo-key-1");
		// Statuses arrive on the main looper, so it is pumped until the first one comes, for up to
		// 20 s.
		await(statuses, 1, 20000);
	}

	private void powerBroadcast(int state) {
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		// Idling delivers the broadcast to any registered receiver before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans, with beacons 1.1 (entrance) and 1.2 (hall) of the stub's table in the air, until the
	 * first delivery's location has come back.
	 */
	private void scanTwoBeacons() throws InterruptedException {
		fendaLix.startScan();
		inTheAir(iBeacon(1, 1), -70);
		inTheAir(iBeacon(1, 2), -50);
		// Lets the scan window close so the sightings go out, then waits for the location answer.
		idleFor(3000);
		await(locations, 1, 20000);
	}

	@Test
	public void initializeReportsBluetoothOn() throws Exception {
		initializeWithBluetoothOn();
		assertEquals(Arrays.asList(1), statuses);
		fendaLix.destory();
	}

	@Test
	public void initializeErrorPaths() throws Exception {
		// None of the three null-argument calls adds a status, as the later list shows.
		try {
			fendaLix.initialize(null, listener, "demo-key-1");
			fail("null context");
		} catch (RuntimeException expected) {
		}
		try {
			fendaLix.initialize(app, null, "demo-key-1");
			fail("null listener");
		} catch (RuntimeException expected) {
		}
		try {
			fendaLix.initialize(app, listener, null);
			fail("null api key");
		} catch (RuntimeException expected) {
		}

		// With the LE feature absent and the adapter on, status 3 is reported. With the LE feature
		// present and the adapter off, status 2 is reported.
		bluetooth(app, false, true);
		fendaLix.initialize(app, listener, "demo-key-1");
		await(statuses, 1, 20000);
		fendaLix.destory();
		bluetooth(app, true, false);
		fendaLix.initialize(app, listener, "demo-key-1");
		await(statuses, 2, 20000);
		fendaLix.destory();
		assertEquals(Arrays.asList(3, 2), statuses);

		// Binding and closing a socket gives a port with nothing listening, so the config fetch
		// fails and 4 is reported.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("fendalix.configUrl", "https://localhost:" + closed.getLocalPort() + "/api");
		fendaLix.initialize(app, listener, "demo-key-1");
		await(statuses, 3, 20000);
		assertEquals(Arrays.asList(3, 2, 4), statuses);

		// A device request that can't be built, here for want of a MAC address, leaves no request
		// pending: registration works once the MAC address is back.
		WifiInfo noMac = ShadowWifiInfo.newInstance();
		shadowOf(noMac).setMacAddress(null);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(noMac);
		// This call adds no status. The later list holds only the 1 from the second call.
		fendaLix.sharedInstance().registerDevice();
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
		// The adapter was left off above, so it is switched back on before registering again.
		bluetooth(app, true, true);
		fendaLix.sharedInstance().registerDevice();
		await(statuses, 4, 20000);
		fendaLix.destory();
		assertEquals(Arrays.asList(3, 2, 4, 1), statuses);
	}

	@Test
	public void bluetoothPowerChangesReportStatus() throws Exception {
		initializeWithBluetoothOn();
		powerBroadcast(BluetoothAdapter.STATE_TURNING_OFF);
		powerBroadcast(BluetoothAdapter.STATE_ON);
		// Turning off reports 2 and turning on reports 1 again, after the 1 from initialize.
		assertEquals(Arrays.asList(1, 2, 1), statuses);
		fendaLix.destory();
	}

	@Test
	public void scanLocatesStrongestBeacon() throws Exception {
		initializeWithBluetoothOn();
		scanTwoBeacons();
		// Beacon 1.2 at -50 is stronger than 1.1 at -70, so only its location comes back.
		assertEquals(Arrays.asList("hall"), locations);
		fendaLix.destory();
	}

	@Test
	public void stopScanEndsScanAndDeliveries() throws Exception {
		initializeWithBluetoothOn();
		scanTwoBeacons();
		fendaLix.stopScan();
		// Ten seconds of looper time and a further second of waiting bring no second location, and
		// no LE scan callback is left.
		idleFor(10000);
		await(locations, 2, 1000);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		assertEquals(Arrays.asList("hall"), locations);
		fendaLix.destory();
	}

	@Test
	public void destoryReleasesReceiverAndService() throws Exception {
		initializeWithBluetoothOn();
		fendaLix.destory();
		// After destory, a power broadcast adds no status, so the receiver is gone, and no service
		// connection stays bound.
		powerBroadcast(BluetoothAdapter.STATE_TURNING_OFF);
		assertEquals(Arrays.asList(1), statuses);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}

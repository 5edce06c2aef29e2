package fendalix.info.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * fendaLix against WebServiceStub, with the test doing the host's part: Bluetooth LE and the bound
 * XBBeaconService.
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

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	/**
	 * The stub starts inside the first test, once Robolectric has set up its TLS provider.
	 */
	@Before
	public void bindableService() throws Exception {
		if (stub == null)
			stub = new WebServiceStub(0);
		System.setProperty("fendalix.configUrl", "https://localhost:" + stub.port() + "/api");
		app = RuntimeEnvironment.getApplication();
		XBBeaconService service = Robolectric.setupService(XBBeaconService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XBBeaconService.class),
				service.onBind(null));
	}

	private void bluetooth(boolean lowEnergy, boolean enabled) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, lowEnergy);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
	}

	/**
	 * Runs the main looper, where the HTTP answers arrive, until the list holds size items or 20 s
	 * have passed.
	 */
	static void await(List<?> list, int size) throws InterruptedException {
		for (int i = 0; i < 400 && list.size() < size; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private void powerBroadcast(int state) {
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initializeReportsBluetoothOn() throws Exception {
		bluetooth(true, true);
		fendaLix.initialize(app, listener, "demo-key-1");
		await(statuses, 1);
		assertEquals(Arrays.asList(1), statuses);
		fendaLix.destory();
	}

	@Test
	public void initializeErrorPaths() throws Exception {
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

		bluetooth(false, true);
		fendaLix.initialize(app, listener, "demo-key-1");
		await(statuses, 1);
		bluetooth(true, false);
		fendaLix.initialize(app, listener, "demo-key-1");
		await(statuses, 2);
		fendaLix.destory();
		assertEquals(Arrays.asList(3, 2), statuses);

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("fendalix.configUrl", "https://localhost:" + closed.getLocalPort() + "/api");
		fendaLix.initialize(app, listener, "demo-key-1");
		await(statuses, 3);
		assertEquals(Arrays.asList(3, 2, 4), statuses);
	}

	@Test
	public void bluetoothPowerChangesReportStatus() throws Exception {
		bluetooth(true, true);
		fendaLix.initialize(app, listener, "demo-key-1");
		await(statuses, 1);
		powerBroadcast(BluetoothAdapter.STATE_TURNING_OFF);
		powerBroadcast(BluetoothAdapter.STATE_ON);
		assertEquals(Arrays.asList(1, 2, 1), statuses);
		fendaLix.destory();
	}
}

package fendalix.info.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The host's part under Robolectric: the bound service, Bluetooth LE, beacons in the air and the
 * main looper.
 */
final class Host {

	static void bindableService(Application app) {
		XBBeaconService service = Robolectric.setupService(XBBeaconService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XBBeaconService.class),
				service.onBind(null));
	}

	static void bluetooth(Application app, boolean lowEnergy, boolean enabled) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, lowEnergy);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
	}

	/**
	 * An advertisement: flags, then the manufacturer data 4C 00 02 15, the uuid 00 11 .. FF, major,
	 * minor and tx power, padded with the empty scan response to 62 bytes.
	 */
	static byte[] iBeacon(int major, int minor) {
		byte[] record = new byte[62];
		byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
		System.arraycopy(head, 0, record, 0, head.length);
		for (int i = 0; i < 16; i++)
			record[9 + i] = (byte) (i * 0x11);
		record[25] = (byte) (major >> 8);
		record[26] = (byte) major;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) 0xC5;
		return record;
	}

	/**
	 * Hands the advertisement to each LE scan running.
	 */
	static void inTheAir(byte[] record, int rssi) {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			callback.onLeScan(null, rssi, record);
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Runs the main looper, where the HTTP answers arrive, until the list holds size items or the
	 * time in milliseconds has passed.
	 */
	static void await(List<?> list, int size, long millis) throws InterruptedException {
		for (long waited = 0; waited < millis && list.size() < size; waited += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Drives XBBeaconService directly. Each test pushes advertisements built by Host into the running
 * LE scan and advances the main looper, and the listener keeps every array of records it is
 * handed, in order. Setup turns Bluetooth LE on, gives the service its context and listener, sets
 * up Bluetooth LE and starts the scan, so each test begins mid-scan with nothing delivered.
 */
package fendalix.info.sdk;

import static fendalix.info.sdk.Host.iBeacon;
import static fendalix.info.sdk.Host.idleFor;
import static fendalix.info.sdk.Host.inTheAir;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The scan rules, through XBBeaconService with a Listener of the test's, as an app that binds
 * the service itself.
 */
@RunWith(RobolectricTestRunner.class)
public class XBBeaconServiceTest {
	private final List<BeaconRecord[]> deliveries = new ArrayList<BeaconRecord[]>();
	private XBBeaconService service;

	@Before
	public void scanning() {
		Application app = RuntimeEnvironment.getApplication();
		Host.bluetooth(app, true, true);
		service = Robolectric.setupService(XBBeaconService.class);
		service.setContext(app);
		service.setListener(new Listener() {
			public void onStatusChanged(BluetoothStatus status) {
			}
			public void onBeaconsFound(BeaconRecord[] beacons) {
				deliveries.add(beacons);
			}
		});
		service.initBluetoothLe();
		service.startScan();
	}

	private static String sightings(BeaconRecord[] beacons) {
		String s = "";
		for (BeaconRecord b : beacons)
			s += b.major + "." + b.minor + "@" + b.rssi + " ";
		return s.trim();
	}

	@Test
	public void recordsAreFilteredParsedAndSorted() {
		byte[] otherMarker = iBeacon(1, 1);
		// Changes the 02 of the 4C 00 02 15 marker to 03, so this record has to be dropped.
		otherMarker[7] = 0x03;
		// 04 C0 00 21 5.. holds the hex 4C000215 at an odd offset only.
		byte[] oddOffset = iBeacon(1, 2);
		System.arraycopy(new byte[] {0x04, (byte) 0xC0, 0x00, 0x21, 0x50}, 0, oddOffset, 5, 5);
		inTheAir(otherMarker, -40);
		inTheAir(oddOffset, -40);
		// Major and minor are read as unsigned big-endian pairs: 01 02 gives 258 and FF 01 gives
		// 65281, not a negative number.
		inTheAir(iBeacon(0x0102, 0xFF01), -70);
		inTheAir(iBeacon(2, 7), -80);
		// The same beacon twice in one window keeps only its stronger sighting, and the records
		// come sorted strongest first.
		inTheAir(iBeacon(2, 7), -60);
		idleFor(3000);

		assertEquals(1, deliveries.size());
		BeaconRecord[] beacons = deliveries.get(0);
		assertEquals("2.7@-60 258.65281@-70", sightings(beacons));
		assertEquals("00112233445566778899aabbccddeeff", beacons[0].uuid);
	}

	@Test
	public void mergeOfBothWindowsKeepsStrongerSighting() {
		inTheAir(iBeacon(2, 7), -60);
		idleFor(3000);
		inTheAir(iBeacon(2, 7), -90);
		inTheAir(iBeacon(1, 1), -75);
		idleFor(1000);

		// The second delivery also carries 2.7 from the first window at its stronger -60, not the
		// later -90.
		assertEquals(2, deliveries.size());
		assertEquals("2.7@-60 1.1@-75", sightings(deliveries.get(1)));
	}

	@Test
	public void destroyedServiceDeliversNoMore() {
		// One delivery comes even with nothing in the air. After onDestroy, another 3000 ms brings
		// none.
		idleFor(3000);
		service.onDestroy();
		idleFor(3000);

		assertEquals(1, deliveries.size());
	}
}

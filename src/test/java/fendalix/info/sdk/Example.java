package fendalix.info.sdk;

import android.app.Application;

import fendalix.stub.WebServiceStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it, against WebServiceStub under Robolectric. Not part of the test
 * run: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		WebServiceStub stub = new WebServiceStub(0);
		System.setProperty("fendalix.configUrl", "https://localhost:" + stub.port() + "/api");
		final List<Integer> statuses = new ArrayList<Integer>();
		final List<String> locations = new ArrayList<String>();

		// The host's part: Bluetooth LE present and on, and the service to bind.
		Application app = RuntimeEnvironment.getApplication();
		Host.bluetooth(app, true, true);
		Host.bindableService(app);

		// demo-key-1 is listed in stubs/service-data.properties.
		fendaLix.initialize(app, new fendaLixListener() {
			public void fendaLixDidUpdateStatus(int status) {
				System.out.println("status: " + status);
				statuses.add(status);
			}
			public void fendaLixDidReciveLocation(String location) {
				System.out.println("location: " + location);
				locations.add(location);
			}
		}, "demo-key-1");
		Host.await(statuses, 1, 20000);

		fendaLix.startScan();
		// Beacons 1.1 (entrance) and 1.2 (hall) of the stub's table; the hall is nearer.
		Host.inTheAir(Host.iBeacon(1, 1), -70);
		Host.inTheAir(Host.iBeacon(1, 2), -50);
		Host.idleFor(3000);
		Host.await(locations, 1, 20000);

		fendaLix.stopScan();
		fendaLix.destory();
		stub.stop();
	}
}

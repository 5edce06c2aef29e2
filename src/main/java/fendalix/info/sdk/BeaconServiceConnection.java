package fendalix.info.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Defines callbacks for service binding, passed to bindService()
 */
class BeaconServiceConnection implements ServiceConnection {
	
	final fendaLix beacon;
	
	BeaconServiceConnection(fendaLix beacon) {
		this.beacon = beacon;
	}
	
	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		// Cast the IBinder and get the XBBeaconService instance
		beacon.service = ((LocalBinder) service).getService();
		// Context and listener must be set first, because initBluetoothLe calls requireContext and
		// updateStatus, which throw if either is missing.
		beacon.service.setContext(beacon.context);
		beacon.service.setListener(beacon.callback);
		beacon.service.initBluetoothLe();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// beacon.service is null from here until the next connection.
		beacon.service = null;
	}
} // end class BeaconServiceConnection

/*
 * Translates BluetoothStatus values into fendaLixListener status constants for
 * beacon.updateStatus, and passes on only the first record of each found batch.
 */
package fendalix.info.sdk;

/**
 * Forwards XBBeaconService events to fendaLix.
 */
class ServiceListener implements Listener {
	final fendaLix beacon;
	ServiceListener(fendaLix beacon) {
		this.beacon = beacon;
	}

	@Override
	public void onStatusChanged(BluetoothStatus status) {
		switch (status) {
		case XB_BEACON_SERVICE_STATUS_BLUETOOTH_NOT_SUPPORTED:
			beacon.updateStatus(fendaLixListener.X_BEACON_STATUS_BEACON_NOT_SUPPORTED);
			break;
		case XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_OFF:
			beacon.updateStatus(fendaLixListener.X_BEACON_STATUS_BLUETOOTH_UNABLE);
			break;
		case XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_ON:
			beacon.updateStatus(fendaLixListener.X_BEACON_STATUS_ENABLE);
			break;
		}
	}

	@Override
	public void onBeaconsFound(BeaconRecord[] beacons) {
		// deliverResults sorts the array strongest rssi first, so index 0 is the strongest signal;
		// an empty batch sends nothing.
		if (beacons.length > 0) {
			beacon.sendBeaconData(beacons[0]);
		}
	}
}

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
			beacon.updateStatus(3);
			break;
		case XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_OFF:
			beacon.updateStatus(2);
			break;
		case XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_ON:
			beacon.updateStatus(1);
			break;
		}
	}

	@Override
	public void onBeaconsFound(BeaconRecord[] beacons) {
		// Only the first beacon, the strongest after the rssi sort, is sent; an empty result sends
		// nothing.
		if (beacons.length > 0) {
			beacon.sendBeaconData(beacons[0]);
		}
	}
}

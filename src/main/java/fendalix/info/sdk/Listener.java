package fendalix.info.sdk;

/**
 * --------------------------------------------------
 * interface "Listener"
 * --------------------------------------------------
 * interface "Listener" implements
 * - onStatusChanged(BluetoothStatus status)
 * - onBeaconsFound(BeaconRecord[] beacons)
 */
public interface Listener {
	void onStatusChanged(BluetoothStatus status);
	/**
	 * The array is sorted strongest rssi first and may be empty.
	 */
	void onBeaconsFound(BeaconRecord[] beacons);
}

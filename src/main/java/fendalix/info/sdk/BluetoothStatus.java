package fendalix.info.sdk;

/**
 * --------------------------------------------------
 * Enum "BluetoothStatus"
 * --------------------------------------------------
 * Enum "BluetoothStatus" implements
 *  - XB_BEACON_SERVICE_STATUS_BLUETOOTH_NOT_SUPPORTED,
 *  - XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_ON,
 *  - XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_OFF
 */
public enum BluetoothStatus {
	/**
	 * ServiceListener maps these to fendaLix codes 3, 2 and 1; reordering the constants leaves
	 * those codes unchanged.
	 */
	XB_BEACON_SERVICE_STATUS_BLUETOOTH_NOT_SUPPORTED,
	XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_ON,
	XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_OFF
}

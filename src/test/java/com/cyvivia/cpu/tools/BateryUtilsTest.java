/*
 * Checks that BateryUtils names battery plug, health and status codes, and answers Unknown for 0
 * and for codes it has no name for.
 */
package com.cyvivia.cpu.tools;

import static org.junit.Assert.assertEquals;

import android.os.BatteryManager;

import org.junit.Test;

public class BateryUtilsTest {

	@Test
	public void namesKnownCodesAndUnknownOthers() {
		assertEquals("USB", BateryUtils.getPlugTypeString(BatteryManager.BATTERY_PLUGGED_USB));
		assertEquals("Unknown", BateryUtils.getPlugTypeString(0));
		assertEquals("Over Heat", BateryUtils.getHealthString(BatteryManager.BATTERY_HEALTH_OVERHEAT));
		// Cold is a real health code, so this shows that valid codes without a name also fall back
		// to Unknown.
		assertEquals("Unknown", BateryUtils.getHealthString(BatteryManager.BATTERY_HEALTH_COLD));
		assertEquals("Not Charging", BateryUtils.getStatusString(BatteryManager.BATTERY_STATUS_NOT_CHARGING));
		assertEquals("Unknown", BateryUtils.getStatusString(BatteryManager.BATTERY_STATUS_UNKNOWN));
	}
}

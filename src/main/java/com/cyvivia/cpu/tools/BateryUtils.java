/*
 * Maps Android BatteryManager integer codes for plug source, battery health and charge status to
 * short English labels. Each method starts from "Unknown" and replaces it only when a case
 * matches, so any code without a case returns "Unknown".
 */
package com.cyvivia.cpu.tools;

import android.os.BatteryManager;

public class BateryUtils {
	public static String getPlugTypeString(int plugged) {
		String plugType = "Unknown";

		// Only AC and USB have cases; plugged = 0, meaning no power source, returns "Unknown".
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			plugType = "AC";
			break;
		case BatteryManager.BATTERY_PLUGGED_USB:
			plugType = "USB";
			break;
		}

		return plugType;
	}

	public static String getHealthString(int health) {
		String healthString = "Unknown";
		switch (health) {
		case BatteryManager.BATTERY_HEALTH_DEAD:
			healthString = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			healthString = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			healthString = "Over Heat";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			healthString = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			healthString = "Failure";
			break;
		}

		return healthString;
	}

	public static String getStatusString(int status) {
		String statusString = "Unknown";

		// BATTERY_STATUS_UNKNOWN has no case, so it returns the default label.
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			statusString = "Charging";
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			statusString = "Discharging";
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			statusString = "Full";
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			statusString = "Not Charging";
			break;
		}
		return statusString;
	}

}

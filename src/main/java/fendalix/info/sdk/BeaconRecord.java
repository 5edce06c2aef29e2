/*
 * Holds one beacon sighting with its signal strength; rssiOrder sorts records strongest first.
 */
package fendalix.info.sdk;

import java.util.Comparator;

public class BeaconRecord {
	public String uuid;
	public int major;
	public int minor;
	public int rssi;
	
	public static Comparator<BeaconRecord> rssiOrder = new RssiComparator();
	
	public BeaconRecord(String uuid, int major, int minor, int rssi) {
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.rssi = rssi;
	}
	
	/**
	 * Identity is uuid, major and minor only; rssi is ignored, so two readings of one beacon with
	 * different strengths are equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof BeaconRecord) {
			BeaconRecord rec = (BeaconRecord) obj;
			if (rec.uuid.equals(this.uuid) 
				&& rec.major==this.major 
				&& rec.minor==this.minor) {
					return true;
			}
				
		}
		return false;
	}
}

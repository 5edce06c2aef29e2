package fendalix.info.sdk;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
final class RssiComparator implements Comparator {
    public final int compareRssi(BeaconRecord ob1, BeaconRecord ob2) {
            // Descending: -50 sorts before -70, since -70 - (-50) = -20.
            return ob2.rssi - ob1.rssi;
    }
    public final int compare(Object ob1, Object ob2) {
    	return compareRssi((BeaconRecord) ob1, (BeaconRecord) ob2);
    }
}

/*
 * Orders records by descending rssi: -50 comes before -70, since -70 - (-50) = -20.
 */
package fendalix.info.sdk;

import java.util.Comparator;

final class RssiComparator implements Comparator<BeaconRecord> {
    public final int compare(BeaconRecord ob1, BeaconRecord ob2) {
            return ob2.rssi - ob1.rssi;
    }
}

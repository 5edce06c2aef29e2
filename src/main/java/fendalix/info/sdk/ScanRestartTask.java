package fendalix.info.sdk;

import android.os.Handler;

class ScanRestartTask implements Runnable {
	
	final XBBeaconService service;
	
	ScanRestartTask(XBBeaconService service) {
		this.service = service;
	}
	
	@Override
    public void run() {
		// Stop the scan, switch to the other result set and start it again.
		service.bluetoothAdapter.stopLeScan(service.scanCallback);
		// Flipped before startScan, so the next window fills the other list.
		service.alternateScan = !service.alternateScan;
		if (service.scanning){
			service.startScan();
			// Only the first restart starts the delivery loop; later ones find timerHandler set.
			if (service.timerHandler == null) {
				service.timerHandler = new Handler();
				service.deliverResults();
			}
		}
		
	}
		
} //end class ScanRestartTask

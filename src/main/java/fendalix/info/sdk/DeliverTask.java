/*
 * Runnable posted on a Handler that calls the service's deliverResults when it runs.
 */
package fendalix.info.sdk;

class DeliverTask implements Runnable {
	
	final XBBeaconService service;
	
	DeliverTask(XBBeaconService service) {
		this.service = service;
	}
	
	@Override
    public void run() {
		service.deliverResults();
	}
		
} // end class DeliverTask

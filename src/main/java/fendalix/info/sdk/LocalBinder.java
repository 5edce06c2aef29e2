/*
 * Binder returned from XBBeaconService.onBind; a client in the same process casts it and calls
 * getService to reach the service object directly.
 */
package fendalix.info.sdk;

import android.os.Binder;

/**
 * --------------------------------------------------
 * LocalBinder
 * --------------------------------------------------
 * public class LocalBinder extend Binder
 */
public class LocalBinder extends Binder {
	final XBBeaconService service;
	
	public LocalBinder(XBBeaconService service) {
		this.service = service;
	}
	
	public XBBeaconService getService() {
		return service;
	}
}

/*
 * Handles an HTTP reply by clearing beacon.requesting on success or failure; only a 200 status
 * goes on to bind the service.
 */
package fendalix.info.sdk;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 
 * fendaLix Default TextHttpResponseHandler
 * 
 */
class DeviceResponseHandler extends TextHttpResponseHandler {
	final fendaLix beacon;

	DeviceResponseHandler(fendaLix beacon) {
		this.beacon = beacon;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		// called when the request succeeds
		beacon.requesting = false;
		// Other 2xx codes clear the flag but bind nothing and report no status.
		if (statusCode == 200) {
			beacon.bindService();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
		beacon.requesting = false;
	}
}

package fendalix.info.sdk;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * TextHttpResponseHandler for fendaLix
 *
 */
class HostResponseHandler extends TextHttpResponseHandler {
	final fendaLix beacon;

	HostResponseHandler(fendaLix beacon) {
		this.beacon = beacon;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		// called when the request succeeds
		beacon.requesting = false;
		// Non-200, request failure and a config that can't be read all report status 4.
		if (statusCode == 200) {
			try {
				JSONObject jObject = new JSONObject(response);
				// optString does not throw on a missing "host", so registration still runs; the
				// catch is reached by unparsable JSON or an exception from registerDevice.
				beacon.baseUrl = "https://" + jObject.optString("host");
				beacon.registerDevice();
			} catch (Exception e) {
				beacon.updateStatus(fendaLixListener.X_BEACON_STATUS_SERVER_ERROR);
			}
		}
		else {
			beacon.updateStatus(fendaLixListener.X_BEACON_STATUS_SERVER_ERROR);
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
		beacon.requesting = false;
		beacon.updateStatus(fendaLixListener.X_BEACON_STATUS_SERVER_ERROR);
	}

}

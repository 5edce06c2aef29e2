/*
 * Parses a JSON reply shaped as {"success": true, "data": {"token": ...}} and hands the token to
 * beacon.listener.fendaLixDidReciveLocation. Both callbacks clear beacon.requesting.
 */
package fendalix.info.sdk;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * TextHttpResponseHandler for fendaLix
 *
 */
class LocationResponseHandler extends TextHttpResponseHandler {
	final fendaLix beacon;

	LocationResponseHandler(fendaLix beacon) {
		this.beacon = beacon;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, String response) {
		// called when the request succeeds
		beacon.requesting = false;
		if (statusCode == 200) {
			try {
				JSONObject jObject = new JSONObject(response);
				// getBoolean, getJSONObject and getString throw when a key is missing, so the
				// token is passed on only when all three exist and success is true.
				if (jObject.getBoolean("success")) {
					JSONObject data = jObject.getJSONObject("data");
					String token = data.getString("token");
					beacon.listener.fendaLixDidReciveLocation(token);
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
		beacon.requesting = false;
	}

}

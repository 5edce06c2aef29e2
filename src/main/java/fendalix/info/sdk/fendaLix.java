/*
 * Keeps one shared SDK object that holds the app context, listener and API key. It fetches a
 * configuration over HTTP, then posts device details and beacon sightings as JSON to paths under
 * baseUrl. A single requesting flag is shared by the three request methods, and registerDevice and
 * sendBeaconData send nothing while it is set. Scanning and teardown act on the service field only
 * when it is non-null. initialize must run first, because bindService and the request methods read
 * context.
 */
package fendalix.info.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class fendaLix {
	private final String sdkVersion = "1.0";
	private final String beaconDataPath = "/api/1.0/beaconData";
	private final String registerDevicePath = "/api/1.0/registerDevice";
	private static final String TAG = fendaLix.class.getSimpleName();
	/**
	 * Created on the first call to sharedInstance, using a null check that is not synchronized.
	 */
	private static fendaLix instance = null;
	private ServiceConnection serviceConnection;
	private String apiKey = null;
	private AsyncHttpClient httpClient = null;

	String baseUrl = null;
	Context context = null;
	fendaLixListener listener = null;
	XBBeaconService service = null;
	Listener callback = null;
	/**
	 * True while a request is marked in flight; fetchConfig sets it without checking, while
	 * registerDevice and sendBeaconData skip their work when it is set.
	 */
	boolean requesting = false;
	/**
	 * Tracks whether the service was told to scan, so start and stop are not sent twice in a row.
	 */
	private boolean scanning = false;
	
	private int status = - 1;

	public static fendaLix sharedInstance(){
		if (instance == null){
			instance = new fendaLix();
		}
		return instance;
	}

	/**
	 * The connection and listener are built around this instance, so their callbacks reach
	 * whichever object constructed them, not necessarily the shared one.
	 */
	public fendaLix(){
		serviceConnection = new BeaconServiceConnection(this);
		callback = new ServiceListener(this);
		httpClient = new AsyncHttpClient();
	}

	private void setContext(Context context){
		this.context = context;
	}

	public void setXbeaconlistener(fendaLixListener listener){
		this.listener = listener;
	}

	public void setFendalixApiKey(String key){
		this.apiKey = key;
	}


	/**
	 * Every argument is checked before any state changes, so a null leaves the shared instance
	 * untouched; the configuration fetch starts last, once context is set.
	 */
	public static void initialize(Context context , fendaLixListener listener, String apiKey){
		if (context == null){
			throw new RuntimeException("context can't be null.");
		}
		if (listener == null){
			throw new RuntimeException("listener can't be null.");
		}
		if (apiKey == null){
			throw new RuntimeException("api key can't be null.");
		}
		
		fendaLix.sharedInstance().setContext(context);	
		fendaLix.sharedInstance().setXbeaconlistener(listener);
		fendaLix.sharedInstance().setFendalixApiKey(apiKey);
		fendaLix.sharedInstance().fetchConfig();
	}

	private void startScanning() {

		// A second start without a stop in between does nothing, and nothing happens while service
		// is null.
		if (service != null && scanning == false){
			scanning = true;
			service.startScan();
		}
	}

	private void stopScanning() {
		if (service != null && scanning == true){
			scanning = false;
			service.stopScan();
		}
	}

	public static void startScan(){
		fendaLix.sharedInstance().startScanning();
	}

	public static void stopScan(){
		fendaLix.sharedInstance().stopScanning();
	}

	final void bindService(){

		// BIND_AUTO_CREATE creates the service if it is not running; context must already be set,
		// or this throws.
		Intent intent = new Intent(context, XBBeaconService.class);
		context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public static void destory(){
		fendaLix.sharedInstance().teardownService();
	}

	private void teardownService(){
		// Scanning is stopped before unbinding, and service is cleared afterwards so a second call
		// does nothing.
		if (service != null){
			stopScanning();
			service.destory();
			context.unbindService(serviceConnection);
			service = null;
		}
	}

	/**
	 * The code is always stored, but it is forwarded only when a listener is set.
	 */
	void updateStatus(int s){
		this.status = s;
		if (listener != null){
			listener.fendaLixDidUpdateStatus(s);
		}
	}
	private void fetchConfig(){
		requesting = true;
		this.httpClient.removeAllHeaders();
		// The fendalix.configUrl system property overrides the default config address.
		String url = System.getProperty("fendalix.configUrl", "https://sdk-config.example/api");
		this.httpClient.get(context,url, new HostResponseHandler(this));
	}

	public static String getMacAddress(Context context) {
		return ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	}
	public void registerDevice(){


		if (requesting == false){
			requesting = true;
			httpClient.removeAllHeaders();
			httpClient.addHeader("Content-Type", "application/json");
			String url = this.baseUrl + registerDevicePath;



			try {

				JSONObject deviceInfo = new JSONObject();

				String appName = context.getPackageName();

				deviceInfo.put("apiKey", this.apiKey);

				deviceInfo.put("bundleId", appName);

				// Colons are stripped, so aa:bb:cc:dd:ee:ff is sent as aabbccddeeff; a null MAC
				// throws here and is caught below.
				String mac = getMacAddress(context);
				mac = mac.replace(":", "");
				deviceInfo.put("mac", mac);


				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(appName, 0);
				String appVersion = info.versionName;

				deviceInfo.put("appVersion", appVersion);

				deviceInfo.put("sdkVersion", this.sdkVersion);

				String osVersion = Build.VERSION.RELEASE;
				deviceInfo.put("osVersion", osVersion);

				deviceInfo.put("os", "android");

				String model = Build.MODEL;
				deviceInfo.put("model", model);

				// No location is gathered; both coordinates are sent as empty strings.
				deviceInfo.put("latitude", "");

				deviceInfo.put("longitude", "");

				// empty, but not null.
				ArrayList<String> others = new ArrayList<String>();
				deviceInfo.put("others", new JSONArray(others));



				StringEntity entity = new StringEntity(deviceInfo.toString());
				httpClient.post(context, url, entity, null, new DeviceResponseHandler(this));



			}catch (Exception e) {
				// Any failure while building or sending clears the flag, so a later call can try
				// again.
				requesting = false;
			}
		}
	}


	void sendBeaconData(BeaconRecord record){
		// A record that arrives while a request is in flight is dropped, not queued.
		if ( requesting == false){
			requesting = true;
			String url = this.baseUrl + beaconDataPath;

			try {
				String appName = context.getPackageName();
				JSONObject data = new JSONObject();
				data.put("bundleId", appName);
				data.put("apiKey", this.apiKey);
				data.put("major", record.major);
				data.put("minor", record.minor);
				StringEntity entity = new StringEntity(data.toString());
				// Clearing the headers first stops headers from an earlier request from carrying
				// over.
				httpClient.removeAllHeaders();
				httpClient.addHeader("Content-Type", "application/json");
				httpClient.post(context, url, entity, null, new LocationResponseHandler(this));

			}catch (Exception e) {
			}
		}

	}


	
	
}

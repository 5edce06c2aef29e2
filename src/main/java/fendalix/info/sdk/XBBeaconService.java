package fendalix.info.sdk;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * --------------------------------------------------
 * XBBeaconService
 * --------------------------------------------------
 * Service Class Implementation
 */
public class XBBeaconService extends Service {
	
	private static final String logTag = XBBeaconService.class.getSimpleName();
	
	/**
	 * Fields
	 */
	private BluetoothManager bluetoothManager = null;
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Registered only in initBluetoothLe and removed only by destory.
	 */
	private IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
	
	private Context context = null;
	private BluetoothStatus status = null;
	
	boolean scanning = false;
	boolean alternateScan;
	/**
	 * After startScan this aliases primaryResults or secondaryResults, and the scan callback fills
	 * whichever list it points to.
	 */
	ArrayList<BeaconRecord> scanResults = new ArrayList<BeaconRecord>();
	private ArrayList<BeaconRecord> primaryResults = new ArrayList<BeaconRecord>();
	private ArrayList<BeaconRecord> secondaryResults = new ArrayList<BeaconRecord>();
	private Handler mainHandler = new Handler();
	Handler timerHandler = null;
	
	
	private Listener listener = null;
	private LocalBinder binder = new LocalBinder(this);
	
	
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	
	/**
	 * BluetoothAdapter.LeScanCallback
	 */
	BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
	    @Override
	    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
	    	// The hex form lets indexOf find the four-byte marker 4C 00 02 15 anywhere in the
	    	// record.
	    	String s = bytesToHex(scanRecord);
	    	int index = s.indexOf("4C000215");
	    	
	    	if (index==-1)
	    		return;
	    	else
	    		index = index / 2; // convert to -- byte array index
	    	
	    	// A match at an odd hex offset straddles two bytes, so dividing by 2 truncates it and
	    	// this byte check rejects it. After the marker come 16 UUID bytes, then the two-byte
	    	// major and the two-byte minor.
	    	if (scanRecord.length>30 && scanRecord[index]==0x4c && scanRecord[index+1]==0x00 && scanRecord[index+2]==0x02 && scanRecord[index + 3]==0x15)
	    	{
	    		String beaconUUID="";
	    		index = index + 4;
	    		// Each byte becomes two lowercase digits, zero-padded (0x0A gives "0a"), so the
	    		// UUID is 32 characters without dashes.
	    		for (int i = index; i < index + 16; i++) {
	    			String hex = Integer.toHexString(0xFF & scanRecord[i]);
	    			if (hex.length() < 2)
	    				hex = "0" + hex;
	    			beaconUUID += hex;
	    		}
	    		// Big-endian: bytes 0x01 0x02 give 1*256+2 = 258, 0 to 65535.
	    		int major = (0xFF & scanRecord[index+16]) * 256
						   		  + (0xFF & scanRecord[index+17]);
	    		int minor = (0xFF & scanRecord[index+18]) * 256
						   	      + (0xFF & scanRecord[index+19]);
	    		
	    		// Save the BeaconRecord to scanResults
	    		BeaconRecord beaconRecord = new BeaconRecord(beaconUUID,major,minor,rssi);
	    		// equals ignores rssi, so a repeat sighting replaces the stored record with its
	    		// latest rssi instead of adding a duplicate.
	    		if (scanResults.contains(beaconRecord)==false){
	    			scanResults.add(beaconRecord);
	    		}
	    		else {
	    			int updatePosition = scanResults.indexOf(beaconRecord);
	    			scanResults.set(updatePosition, beaconRecord);
	    		}
	    	}
	    	
	    	
	    	
	    }
	};
	
	/**
	 * Converts bytes to an upper-case hex string.
	 */
	private String bytesToHex(byte[] bytes) {
		// Two upper-case characters per byte (0x4C gives "4C"), matching the marker searched for
		// in onLeScan.
		char[] hexChars = new char[bytes.length * 2];
		for ( int j = 0; j < bytes.length; j++ ) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	
	/**
	 * Merges both result sets, sorts them by rssi and passes them to the listener.
	 */
	final void deliverResults() {

		// Each run reposts itself one second later; stopScan nulls timerHandler, which ends the
		// loop.
		if (timerHandler!=null) {
			timerHandler.postDelayed(new DeliverTask(this),1000);

			// Make an array copy of the main results.
			ArrayList<BeaconRecord> outputList = new ArrayList<BeaconRecord>(primaryResults);

			// Make union set
			for (int uI = 0 ; uI < secondaryResults.size() ; uI++) {
				// The two lists hold consecutive scan windows, so each delivery merges the current
				// and previous periods.
				BeaconRecord aResult = secondaryResults.get(uI);
				
				if (outputList.contains(aResult)==false){ 
					//This is the new element, so, it is added to the list.
					outputList.add(aResult);
				}
				else { 
					//This element is already on the list : keep the one with greater rssi.
					int listPosition = outputList.indexOf(aResult); //Find an exist BeaconRecord
					BeaconRecord listMatchAResult = outputList.get(listPosition);
					int listRssi = listMatchAResult.rssi;
					if (aResult.rssi > listRssi) {
						outputList.set(listPosition, aResult); // Replace with a "as result" which has greater rssi
					}
				}
				
			}
			
			BeaconRecord[] results = new BeaconRecord[outputList.size()];
			results = outputList.toArray(results);
			Arrays.sort(results,BeaconRecord.rssiOrder);

				// listener is not checked here and must be set before delivery starts.
				listener.onBeaconsFound(results);
		}


	} // end deliverResults


	
	
	/**
	 * updateStatus(BluetoothStatus newStatus)
	 * @param newStatus
	 */
	private void updateStatus(BluetoothStatus newStatus) {
		// Throws if setListener has not been called.
		requireListener();
		status = newStatus;
		listener.onStatusChanged(newStatus);
	}
	

	/**
	 * requireContext()
	 */
	private void requireContext() {
		if (this.context == null)
			throw new RuntimeException("context is null. You must call fendaLix.initialize(Context) "
					+ "before using the fendaLix library.");
	}
	
	/**
	 * requireListener()
	 */
	private void requireListener() {
		if (this.listener == null)
			throw new RuntimeException("applicationContext is null. You must call fendaLix.initialize(Context) "
					+ "before using the fendaLix library.");
	}
	
	/**
	 * Check if Bluetooth Low Energy is supported on this system
	 * @return true if Bluetooth Low Energy is supported on this system
	 */
	
	private boolean isBleSupported() {
		requireContext();
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	
	public void destory() {
		// initBluetoothLe registers the receiver only where it sets bluetoothAdapter; unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		if (bluetoothAdapter != null)
			context.unregisterReceiver(stateReceiver);
	}
	
	/**
	 * Bluetooth State Broadcast Receiver
	 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				// -1 when the extra is absent; like STATE_OFF and STATE_TURNING_ON, it produces no
				// status update.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch(state){
					case BluetoothAdapter.STATE_TURNING_OFF:
						updateStatus(BluetoothStatus.XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_OFF);
						break;
					case BluetoothAdapter.STATE_ON:
						updateStatus(BluetoothStatus.XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_ON);
						break;
				}
			}
		}
	};
	
	
	
	
	public void initBluetoothLe() {
		requireContext();
		if ( !isBleSupported()) {
			// In this branch no receiver is registered and bluetoothAdapter stays null.
			updateStatus(BluetoothStatus.XB_BEACON_SERVICE_STATUS_BLUETOOTH_NOT_SUPPORTED);
		}
		else {
			// Registered before isEnabled is read, so a change after that read still reaches
			// stateReceiver.
			context.registerReceiver(stateReceiver, stateFilter);
			// Initializes a Bluetooth adapter through BluetoothManager.
			bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = bluetoothManager.getAdapter();
			if(bluetoothAdapter.isEnabled()){
				updateStatus(BluetoothStatus.XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_ON);
			}
			else {
				updateStatus(BluetoothStatus.XB_BEACON_SERVICE_STATUS_BLUETOOTH_POWER_OFF);
			}
		}
	}
	
	
	
	/**
	 * onBind(Intent intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	/**
	 * onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Keeps a pending ScanRestartTask from starting another scan, and a pending DeliverTask
		// from posting another delivery.
		scanning = false;
		timerHandler = null;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * setListener(Listener listener)
	 * @param listener
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	/**
	 * startScan()
	 */
	public void startScan() {
		scanning = true;
	    scanResults = primaryResults;
		// ScanRestartTask flips alternateScan each cycle, so filling alternates between the lists;
		// only the list about to be filled is cleared.
		if (alternateScan) {
		    scanResults = primaryResults;
		    scanResults.clear();
		}
		else {
		    scanResults = secondaryResults;
		    scanResults.clear();
		}
		bluetoothAdapter.startLeScan(scanCallback);
		// ScanRestartTask calls startScan again, so this repeats every 3000 ms while scanning is
		// true.
		mainHandler.postDelayed(new ScanRestartTask(this),3000);
	}
	
	/**
	 * stopScan()
	 */
	public void stopScan() {
		bluetoothAdapter.stopLeScan(scanCallback);
		// A pending ScanRestartTask is dropped, so a startScan soon after starts no second chain.
		mainHandler.removeCallbacksAndMessages(null);
		timerHandler = null;
		scanning = false;
	}
	
} // end class XBBeaconService

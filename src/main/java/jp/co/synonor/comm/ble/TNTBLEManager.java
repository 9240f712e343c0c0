package jp.co.synonor.comm.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A class that manipulates connection to the Peripheral Device.
 * 
 */
public class TNTBLEManager {

	public static class TNTBLEManagerState {
		/**
		 * Not ready state. Bluetooth is not enabled or {@link #destroy()}
		 * has been called.
		 */
		public final static int NOT_READY = 0;
		/**
		 * Ready state. A connection can be requested in this state.
		 */
		public final static int READY = 1;
		/**
		 * Connecting state. A connection to a peripheral is being
		 * established.
		 */
		public final static int CONNECTING = 2;
		/**
		 * Canceling state. A connection attempt is being canceled.
		 */
		public final static int CANCELING_CONNECTION = 3;

		private TNTBLEManagerState() {

		}
	}
	
	int userNumber;
	private String peripheralAddress;
	UUID applicationUuid;

	private final BluetoothAdapter bluetoothAdapter;
	private LeScanner scanner;
	Handler workerHandler;

	// volatile for unsynchronized reads.
	volatile int state = TNTBLEManagerState.NOT_READY;

	Handler callbackHandler;
	/**
	 * Callbacks are posted to this handler when it is set; otherwise they run synchronously on the
	 * caller's thread while the manager lock is held.
	 */
	TNTBLEManagerListener listener;

	TNTBLEPeripheral peripheral;
	
	final Context context;

	private boolean insightLogEnabled = true;
	
	private final ServerInfo serverInfo;

	// tasks posted to the worker handler, removed when pending tasks are canceled
	ArrayList pendingTasks = new ArrayList();
	
	public interface TNTBLEManagerListener {

		/**
		 * A callback method that is called when this BLE system changes its
		 * state.
		 */
		public void onTNTBLEManagerStateUpdated(int state);

		/**
		 * A callback method that is called when a peripheral device is
		 * connected by this system.
		 */
		public void onTNTBLEPeripheralConnected(TNTBLEManager manager,
				TNTBLEPeripheral peripheral, TNTDeviceInformation info);

		/**
		 * A callback method that is called when a peripheral device is
		 * disconnected by this system.
		 */
		public void onTNTBLEPeripheralDisconnected(TNTBLEManager manager,
				TNTBLEPeripheral peripheral, int reason);

		/**
		 * Callback method called when some error occurs to connect to one of
		 * BLE peripheral devices.
		 */
		public void onTNTBLEPeripheralConnectionFailed(TNTBLEManager manager,
				TNTBLEPeripheral peripheral, int reason);

		/**
		 * Callback method called when a connection is requested while this
		 * system is not in the READY state.
		 */
		public void onTNTBLEPeripheralConnectionIgnored(TNTBLEManager manager,
				int reason);
	}

	/**
	 * Constructs a new manager.
	 * 
	 * @param context
	 *            an application context
	 */
	public TNTBLEManager(Context context) {

		this.context = context;

		serverInfo = ServerInfo.forDevice(this.context); 
		Log.d("TNTBLE", "  Server Tx: " + serverInfo.servrviceUuid);
		Log.d("TNTBLE", "  Server Rx: " + serverInfo.characteristicUuid);

		HandlerThread workerThread = new HandlerThread(getClass()
				.getCanonicalName());
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());

		BluetoothManager btManager = (BluetoothManager) this.context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = btManager.getAdapter();

		if (bluetoothAdapter.isEnabled()) {
			updateState(TNTBLEManagerState.READY);
		}

		this.context.registerReceiver(stateReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	// receives Bluetooth adapter state changes
	private final BroadcastReceiver stateReceiver = new StateReceiver(this);

	synchronized void notifyConnectionFailed(int reason) {
		releasePeripheral(false);
		if (listener != null) {
			if (callbackHandler != null) {
				callbackHandler.post(new ConnectionFailedTask(this, reason));
			} else {
				listener.onTNTBLEPeripheralConnectionFailed(this, null, reason);
			}
		}
	}

	private synchronized void onDeviceFound(BluetoothDevice device,
			byte[] scanRecord) {
		// A result that arrives while canceling ends the attempt here: scanning stops, the
		// peripheral is released and the state returns to READY.
		if (state == TNTBLEManagerState.CANCELING_CONNECTION) {
			this.stopScan();
			releasePeripheral(false);
			this.updateState(TNTBLEManagerState.READY);
			return;
		}
		// A null device ends the scan as a failure; the state returns to READY before the listener
		// hears code 4.
		if (device == null) {
			this.stopScan();
			releasePeripheral(false);
			this.updateState(TNTBLEManagerState.READY);
			// error code 4: no device reported by the scan
			notifyConnectionFailed(4);
			return;
		}
		String deviceName = BtUtil.AdvertiseData.parse(scanRecord).localName;
		if (deviceName == null) {
			deviceName = BtUtil.getDeviceAlias(device);
		}
		String deviceAddress = device.getAddress();
		if (deviceName != null) {
			deviceName = deviceName.trim();
		}
		if (deviceAddress != null) {
			deviceAddress = deviceAddress.trim();
		}
		Log.d("TNTBLE", "found BLE device");
		Log.d("TNTBLE", "  name: " + deviceName);
		Log.d("TNTBLE", "  addr: " + deviceAddress);
		// Only a device advertising "TNT_PAIR" is accepted; when no address was given, the first
		// such device wins.
		if ("TNT_PAIR".equals(deviceName)
				&& ((peripheralAddress == null)? true : peripheralAddress.equals(device.getAddress()))) {
			stopScan();
			// Scan results can arrive after a match, so a peripheral that already exists is kept
			// and no second connection is started.
			if (peripheral == null) {
				try {
					peripheral = new TNTBLEPeripheral(context, this,
							workerHandler, device, userNumber);
					peripheral.setCallback(peripheralCallback);
					peripheral.connect(applicationUuid);
				} catch (IllegalStateException duplicatedState) {
					releasePeripheral(false);
					this.updateState(TNTBLEManagerState.READY);
					// error code 0: peripheral could not be set up
					notifyConnectionFailed(0);
				}
			}
		}
	}

	private synchronized void releasePeripheral(boolean quit) {
		if (peripheral != null) {
			// A peripheral in state 0 is dropped at once. Any other state goes through an
			// asynchronous disconnect, and DisconnectTask completes the release later.
			if (peripheral.getState() == 0) {
				peripheral = null;
				// Quitting the worker looper is final: tasks posted afterwards never run, so this
				// manager cannot be reused.
				if (quit) {
					workerHandler.getLooper().quit();
					updateState(TNTBLEManagerState.NOT_READY);
				} else {
					updateState(TNTBLEManagerState.READY);
				}
			} else {
				DisconnectTask disconnectTask = new DisconnectTask(this, quit);
				peripheral
						.setDisconnectTask(disconnectTask);
				peripheral.disconnect();
			}
		} else if (quit) {
			workerHandler.getLooper().quit();
			updateState(TNTBLEManagerState.NOT_READY);
		} else {
			updateState(TNTBLEManagerState.READY);
		}
	}

	private synchronized void cancelPendingTasks() {
		// Removing callbacks from the handler only drops tasks that have not started; a task that
		// is already running is not stopped.
		for (Runnable runnable : (ArrayList<Runnable>) pendingTasks) {
			workerHandler.removeCallbacks(runnable);
		}
		pendingTasks.clear();
	}

	final synchronized void updateState(int newState) {
		// Listeners are notified only on a real change, so repeated calls with the same state are
		// silent.
		if (this.state != newState) {
			this.state = newState;
			if (listener != null) {
				if (callbackHandler != null) {
					callbackHandler.post(new StateUpdateTask(this));
				} else {
					listener.onTNTBLEManagerStateUpdated(this.state);
				}
			}
		}
	}

	// receives peripheral events
	final TNTBLEPeripheral.PeripheralCallback peripheralCallback = new BtUtil(
			this);

	/**
	 * Start scanning of Peripheral devices.
	 */
	final synchronized void startScan() {
		// Timers left over from an earlier scan are cleared first, so a stale timeout cannot end
		// this scan early.
		cancelPendingTasks();
		scanner = new LeScanner(bluetoothAdapter);
		// The timeout is still armed when the scan fails to start, so the attempt keeps the same 5
		// second end path.
		if (!scanner.start()) {
			Log.i("TNTBLE", "failed to startLeScan");
			stopScan();
		}
		ScanTimeoutTask scanTimeOutTask = new ScanTimeoutTask(this);
		pendingTasks.add(scanTimeOutTask);
		// The scan is limited to 5000 ms; ScanTimeoutTask decides what happens when it expires.
		workerHandler.postDelayed(scanTimeOutTask, 5000L);
	}

	/**
	 * Stop scanning of Peripheral devices.
	 */
	final synchronized void stopScan() {
		cancelPendingTasks();
		if (scanner != null) {
			scanner.stop();
			scanner = null;
		}
	}
	
	final ServerInfo getServerInfo() {
		return this.serverInfo;
	}
	
	public synchronized void cancelConnection() {
		cancelPendingTasks();
		// NOT_READY is skipped, which keeps a destroyed manager from being moved back to READY.
		if (this.state != TNTBLEManagerState.NOT_READY) {
			stopScan();
			releasePeripheral(false);
		}
	}
	
	/**
	 * Scans for a peripheral device and connects to it.
	 */
	public synchronized void connect(int userNumber) {
		connect(null, null, userNumber, true);
	}
	
	/**
	 * Scans for a peripheral device if specified, else connects to the bonded peripheral with the given address.
	 */
	public synchronized void connect(String peripheralAddress, UUID applicationUuid, int userNumber, boolean scan) {		
	    // Connection requests are accepted only in READY. Any other state reports code 6 to the
	    // listener and leaves the current attempt untouched.
	    if (this.state == TNTBLEManagerState.READY) {
	        this.peripheralAddress = peripheralAddress;
	    	this.applicationUuid = applicationUuid;
	        this.userNumber = userNumber;
	        cancelPendingTasks();
	        if (scan) {
	        	ScanStartTask scanTask = new ScanStartTask(this);
	        	pendingTasks.add(scanTask);
	        	workerHandler.post(scanTask);
		        // The state becomes CONNECTING after the task is posted, while the lock is still
		        // held, so the worker cannot run the task before the state changes.
		        updateState(TNTBLEManagerState.CONNECTING);
	        } else {
	        	// The address must be a valid Bluetooth address. Only a bonded device is connected
	        	// without scanning; otherwise the listener hears code 5.
	        	BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(this.peripheralAddress);
		        if (dev != null && dev.getBondState() == BluetoothDevice.BOND_BONDED) {
		        	BondedConnectTask bondedTask = new BondedConnectTask(this, dev);
		        	pendingTasks.add(bondedTask);
		        	workerHandler.post(bondedTask);
			        updateState(TNTBLEManagerState.CONNECTING);		        	
		        } else {
		            // error code 5: device is not bonded
		            notifyConnectionFailed(5);
		        }
	        }
	    } else {
            if (listener != null) {
            	// error code 6: request ignored because the manager is not ready
            	listener.onTNTBLEPeripheralConnectionIgnored(this, 6);
            }
	    }
	}
	
	public UUID createApplicationUUID() {
		return UUID.randomUUID();
	}
	/**
	 * Disconnect all Devices and finish threads.
	 */
	public synchronized void destroy() {
		stopScan();
		// The receiver is unregistered after the release, so a second destroy() call would fail
		// when it unregisters again.
		releasePeripheral(true);
		context.unregisterReceiver(stateReceiver);
		updateState(TNTBLEManagerState.NOT_READY);
		// this manager is not available any more after calls destroy()
	}
	
	public synchronized int getState() {
		return state;
	}
	
	final class LeScanner implements BluetoothAdapter.LeScanCallback {
		/**
		 * Starts as true so that results delivered before stop() are forwarded.
		 */
		private volatile boolean scanning = true;
		private final BluetoothAdapter adapter;
		private TNTBLEManager manager;

		public LeScanner(BluetoothAdapter adapter) {
			this.manager = TNTBLEManager.this;
			this.adapter = adapter;
		}

		public final boolean start() {
			return adapter.startLeScan(this);
		}

		/**
		 * Called under the manager lock, which onLeScan also takes, so once stop() returns, no
		 * callback can still forward a result to the manager.
		 */
		public final synchronized void stop() {
			scanning = false;
			adapter.stopLeScan(this);
		}

		@Override
		public final void onLeScan(BluetoothDevice device,
				int rssi, byte[] scanRecord) {
			synchronized (manager) {
				// ignore results delivered after stop()
				if (scanning) {
					manager.onDeviceFound(device, scanRecord);
				}
			}
		}
	}

	public boolean isInsightLogEnable() {
		return insightLogEnabled; 
	}
	
	static {
		Log.i("TNTBLE", String.format(
						"TNTBLE for Android ver. %s (lib version: %s. build: %s)",
						"1.2.0", "2.2.0", "20150327"));
	}
	
	public synchronized void setTNTBLEManagerListener(TNTBLEManagerListener listener) {
		setTNTBLEManagerListener(listener, null);
	}
	
	public synchronized void setTNTBLEManagerListener(TNTBLEManagerListener listener, Handler callbackHandler) {
		this.listener = listener;
		this.callbackHandler = callbackHandler;
	}

}

/*
 * Lets the user find Bluetooth LE wristbands, pick one to connect, and unbind the current one. A
 * WristbandManager singleton does the scanning and connecting and reports back through mCallBack,
 * which is set only between onResume and onPause; most handlers post their list changes to the UI
 * thread. Two fields track rows: mConnectedWristand is the row with status 1 (connected),
 * mExchangedWristand the row awaiting a connection with status 2, and status 3 marks a row that is
 * not connected. Row clicks are turned off while a connection is pending and turned back on by the
 * connect-status callback. A receiver on Bluetooth adapter state clears the list when Bluetooth
 * goes off and reconnects to the last wristband when it comes back on.
 */
package com.briroza.nuskin.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.common.widget.TopBar;
import com.briroza.common.widget.dialog.BaseDialog;
import com.briroza.nuskin.R;
import com.briroza.nuskin.manager.WristbandManager;
import com.briroza.nuskin.model.Wristband;
import com.briroza.nuskin.ui.activity.base.NuskinActivity;
import com.briroza.nuskin.ui.adapter.WristbandListAdapter;
import com.yc.peddemo.sdk.BLEServiceOperate;

public class WristbandDeviceScanActivity extends NuskinActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final String TAG = WristbandDeviceScanActivity.class.getSimpleName();
    private WristbandManager mWristbandManager;
    /**
     * Request code that onActivityResult matches to pick out the answer to the enable-Bluetooth
     * prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private WristbandListAdapter mAdapter;
    private ListView mListView;
    /**
     * Row currently shown as connected (status 1), or null when there is none; it is reset to 3
     * when another row replaces it, on disconnect, or on unbind.
     */
    private Wristband mConnectedWristand;
    /**
     * Row whose connection attempt is in flight (status 2); a status 1 callback promotes it to
     * mConnectedWristand, while a status 3 callback drops it after a failure dialog.
     */
    private Wristband mExchangedWristand;
    private TextView mTip;
    /**
     * True from registering mBroadcastRecriver in onCreate until unregistering it in onDestroy.
     */
    private boolean mReceiverRegistered;
    private WristbandManager.CallBack mCallBack = new WristbandManager.CallBack() {
        @Override
        public void onScanChanged(final BluetoothDevice bluetoothDevice, int rssi) {
            // Only devices of type DEVICE_TYPE_LE are listed; classic and dual-mode devices found
            // by the scan are ignored.
            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                // Each found device becomes a fresh Wristband with status 3 (not connected),
                // handed to plusOneData on the UI thread because the adapter backs the ListView.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Wristband newWristband = new Wristband();
                        newWristband.setAddress(bluetoothDevice.getAddress());
                        newWristband.setName(bluetoothDevice.getName());
                        newWristband.setStatus(3);
                        Log.i(TAG, "wristband status  = " + newWristband.getAddress());
                        mAdapter.plusOneData(newWristband);
                    }
                });

            }
        }

        @Override
        public void onScanStatusChanged(boolean scanning) {
            // While a scan runs, the tip shows the searching text and is disabled, so tapping it
            // cannot start rescan; once scanning stops it becomes a tappable search button again.
            if (scanning) {
                mTip.setText(R.string.searching);
                mTip.setBackgroundResource(android.R.color.transparent);
                mTip.setEnabled(false);
            } else {
                mTip.setText(R.string.search);
                mTip.setBackgroundResource(R.drawable.tip_bg);
                mTip.setEnabled(true);
            }
        }

        @Override
        public void onSyncStatusChanged(boolean syncing) {
        }

        @Override
        public void onConnectStatusChanged(String address, final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "onConnectStatusChanged status = " + status);
                    // Statuses other than 1 and 3 leave everything unchanged, so row clicks stay
                    // off if connectWristand turned them off.
                    switch (status) {
                        case 1: // connected
                            // Status 1 can arrive with no pending wristband, for example after an
                            // unbind or rescan cleared it. The previous row keeps its status, and
                            // only row clicks are turned back on.
                            if (mExchangedWristand == null) {
                                Log.i(TAG, "run: no wristand");
                                mListView.setOnItemClickListener(WristbandDeviceScanActivity.this);
                                break;
                            }
                            // The former connected row goes back to status 3 before the pending
                            // row takes its place, so the old row stops showing as connected.
                            if (mConnectedWristand != null) {
                                mConnectedWristand.setStatus(3);
                            }
                            mConnectedWristand = mExchangedWristand;
                            mConnectedWristand.setStatus(1);
                            mExchangedWristand = null;
                            // The new connection goes to setFirstDate and the list scrolls to
                            // position 0; its name is saved under wristband_name, which
                            // makeConnectingWristband reads back as the label for the next
                            // automatic reconnect.
                            mAdapter.setFirstDate(mConnectedWristand);
                            mListView.setSelection(0);
                            saveString("wristband_name", mConnectedWristand.getName());
                            mListView.setOnItemClickListener(WristbandDeviceScanActivity.this);
                            mTopBar.setRightVisibility(View.VISIBLE);
                            break;
                        case 3: // disconnected
                            // A pending attempt takes precedence: status 3 with a row pending is
                            // reported as a failed connection to that row and leaves any existing
                            // connection untouched. Only with nothing pending is it reported as
                            // losing the connected wristband, and with both null, as after
                            // unbinding, no dialog appears.
                            if (mExchangedWristand != null) {
                                String tip = getString(R.string.wristband_connect_fail, mExchangedWristand.getShowName());
                                dialog(tip);
                                mExchangedWristand.setStatus(3);
                                mAdapter.notifyDataSetChanged();
                                mExchangedWristand = null;
                            } else if (mConnectedWristand != null) {
                                String tip = getString(R.string.link_wristband_disconnect, mConnectedWristand.getShowName());
                                dialog(tip);
                                mConnectedWristand.setStatus(3);
                                mAdapter.notifyDataSetChanged();
                                mConnectedWristand = null;
                                mTopBar.setRightVisibility(View.INVISIBLE);
                            }
                            mListView.setOnItemClickListener(WristbandDeviceScanActivity.this);
                            break;
                    }
                }
            });
        }
    };

    private BroadcastReceiver mBroadcastRecriver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED)) {
                BLEServiceOperate bleServiceOperate = mWristbandManager.getBLEServiceOperate();
                Log.i(TAG, "ACTION_STATE_CHANGED" + bleServiceOperate.isBleEnabled());
                // When Bluetooth goes off all rows are cleared; when it comes back on, the last
                // known wristband is marked pending and a scan plus a connect to it are started,
                // the same steps onActivityResult takes after the user enables Bluetooth.
                if (!bleServiceOperate.isBleEnabled()) {
                    mAdapter.clear();
                } else {
                    makeConnectingWristband();
                    mWristbandManager.startScan(3000);
                    mWristbandManager.connectWristband();
                }
            }
        }
    };
    private TopBar mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wristband_device_list);
        // The manager is shared through getInstance; any scan it is running is stopped here, and
        // onResume starts a new one.
        mWristbandManager = WristbandManager.getInstance(this);
        mWristbandManager.stopScan();
        BLEServiceOperate bleServiceOperate = mWristbandManager.getBLEServiceOperate();
        if (!bleServiceOperate.isSupportBle4_0()) {
            dialog(R.string.device_no_support, true);
        } else {
            Log.i(TAG, "mWristbandManager.getLastAddress() = " + mWristbandManager.getLastAddress());
            Log.i(TAG, "mWristbandManager.isConnected() = " + mWristbandManager.isConnected());
            // An existing connection is shown as a connected row right away and data uploads are
            // started. mAdapter and mTopBar are used here, so initViews must already have run
            // during setContentView or the base onCreate.
            if (mWristbandManager.isConnected()) {
                mWristbandManager.uploadSportData();
                mWristbandManager.uploadMultiData();
                Wristband wristband = makeConnectedWristband();
                mAdapter.plusOneData(wristband);
                mConnectedWristand = wristband;
                mTopBar.setRightVisibility(View.VISIBLE);
            }

            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mBroadcastRecriver, intentFilter);
            mReceiverRegistered = true;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTopBar = (TopBar) findViewById(R.id.top_bar);
        mTopBar.setOnTopBarListener(this);
        // The unbind button stays hidden until a wristband is connected.
        mTopBar.setRightVisibility(View.INVISIBLE);
        mTip = (TextView) findViewById(R.id.tip);
        mTip.setOnClickListener(this);
        mAdapter = new WristbandListAdapter(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is set only while the screen is in the foreground; onPause clears it, so
        // events arriving while paused are not handled here.
        mWristbandManager.setCallBack(mCallBack);

        BLEServiceOperate bleServiceOperate = mWristbandManager.getBLEServiceOperate();
        // If Bluetooth is off, the user is asked to enable it and the scan waits for
        // onActivityResult; otherwise a scan starts at once.
        if (!bleServiceOperate.isBleEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            mWristbandManager.startScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWristbandManager.stopScan();
        mWristbandManager.setCallBack(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered when the device supports BLE
        if (mReceiverRegistered) {
            unregisterReceiver(mBroadcastRecriver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        BaseDialog dialog = new BaseDialog.Builder(this).
                setMessage(R.string.ensure_unbind_wristband).
                setNegativeButton(R.string.cancel, null).
                setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Local state is cleared before disConnectWristband, so a status 3
                        // callback that follows finds no rows and shows no disconnect dialog.
                        if (mConnectedWristand != null) {
                            mConnectedWristand.setStatus(3);
                            mAdapter.notifyDataSetChanged();
                        }
                        mConnectedWristand = null;
                        mExchangedWristand = null;
                        mTopBar.setRightVisibility(View.INVISIBLE);
                        mWristbandManager.disConnectWristband();
                    }
                }).
                create();
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Wristband wristand = mAdapter.getItem(position);
        // Tapping the connected row (status 1) only logs; any other row asks for confirmation
        // before connectWristand is called.
        if (wristand.getStatus() == 1) {
            Log.i(TAG, "already connected");
        } else {
            String message = getString(R.string.ensure_connect_wristband, wristand.getShowName());
            BaseDialog dialog = new BaseDialog.Builder(this).
                    setMessage(message).
                    setNegativeButton(R.string.cancel, null).
                    setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            connectWristand(wristand);
                        }
                    }).
                    create();
            dialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused prompt closes the screen; an accepted one starts the same reconnect as the
        // Bluetooth-on broadcast, but with a plain startScan.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                makeConnectingWristband();
                mWristbandManager.startScan();
                mWristbandManager.connectWristband();
            } else {
                finish();
            }
        }
    }

    private void connectWristand(Wristband wristand) {
        // Row clicks stay off until onConnectStatusChanged reports 1 or 3, so a second row cannot
        // be picked while this attempt is pending.
        mListView.setOnItemClickListener(null);
        mExchangedWristand = wristand;
        mExchangedWristand.setStatus(2);
        mWristbandManager.connectWristband(mExchangedWristand.getAddress());
        mAdapter.notifyDataSetChanged();
    }

    private void makeConnectingWristband() {
        // Builds the pending row for an automatic reconnect from the manager's last address and
        // the name saved on the last successful connect, falling back to the unknown_device text.
        // It is not added to the adapter here; a status 1 callback hands it to setFirstDate.
        mExchangedWristand = new Wristband();
        mExchangedWristand.setAddress(mWristbandManager.getLastAddress());
        mExchangedWristand.setName(mSharedPreferences.getString("wristband_name", getString(R.string.unknown_device)));
        mExchangedWristand.setStatus(2);
    }

    /**
     * Row for a connection that already exists when the screen opens or rescans; it uses the last
     * address and the fixed name M6 rather than the saved name.
     */
    private Wristband makeConnectedWristband() {
        Wristband wristband = new Wristband();
        wristband.setAddress(mWristbandManager.getLastAddress());
        wristband.setName("M6");
        wristband.setStatus(1);
        return wristband;
    }

    /**
     * Rebuilds the list from nothing: all rows and both tracked references are dropped, a live
     * connection is shown again as a connected row, and the scan is stopped and restarted.
     */
    private void rescan() {
        mAdapter.clear();
        mConnectedWristand = null;
        mExchangedWristand = null;
        if (mWristbandManager.isConnected()) {
            mWristbandManager.uploadSportData();
            mWristbandManager.uploadMultiData();
            Wristband wristband = makeConnectedWristband();
            mAdapter.plusOneData(wristband);
            mConnectedWristand = wristband;
            mTopBar.setRightVisibility(View.VISIBLE);
        }
        mWristbandManager.stopScan();
        mWristbandManager.startScan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the tip starts rescan; onScanStatusChanged keeps the tip disabled while a
            // scan runs.
            case R.id.tip:
                rescan();
                break;
        }
    }
}

/*
 * Lets the user pick a Bluetooth speaker from a scanned list and connect to it or disconnect from
 * it, using the shared MainActivity.mBluzConnector and the shared list MainActivity.mDeviceEntries
 * that the list adapter shows. Startup and pull-to-refresh pass through a chain of steps: the
 * enable-Bluetooth prompt, then on Android M and up the location services check, then the
 * coarse-location permission, then refresh, which starts discovery. Each step resumes in
 * onActivityResult or onRequestPermissionsResult. Discovery callbacks in mOnDiscoveryListener add
 * and update entries and retry failed connections up to MAX_RETRY_TIMES, and a
 * BusMessage.BluetoothConnected event closes the screen.
 */
package com.jalbebex.party_speaker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actions.ibluz.factory.IBluzDevice;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.ybq.android.spinkit.SpinKitView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述：蓝牙连接页面
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ConnectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_FINE_LOCATION = 103;
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult checks for it, and so
     * does the dialog shown when Bluetooth turns off.
     */
    private static final int REQUEST_BLUETOOTH_ON = 101;
    /**
     * Request code for the location settings screen; when it returns, location is checked again
     * rather than trusting the result code.
     */
    private static final int REQUEST_ENABLE_GPS = 2;
    /**
     * Request code for the coarse-location permission, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 100;

    /**
     * Wraps the list adapter with a swing-in animation; after any change to
     * MainActivity.mDeviceEntries, notifyDataSetChanged must be called on it so the list redraws.
     */
    private SwingBottomInAnimationAdapter adapter;
    /**
     * False until the first onFound after startDiscovery. While it is false, initEntry clears the
     * shared list so a new scan starts empty; once it is true, later initEntry calls keep the
     * devices already found.
     */
    private boolean mDiscoveryStarted;
    /**
     * Progress dialog shown when a tap starts a connection.
     */
    private SweetAlertDialog connectionDialog;
    /**
     * True between onResume and onPause, so the Bluetooth-off dialog appears only while the screen
     * is visible.
     */
    private boolean isShowingView;
    /**
     * Retries used since the last startDiscovery; it is reset there and when the limit is reached.
     */
    private int mConnectRetryTimes;
    /**
     * With 5, a failing device is retried five times, and the sixth failure reports an error and
     * resets the counter.
     */
    private final static int MAX_RETRY_TIMES = 5;

    @BindView(R.id.connection_listView)
    ListView bluetoothListView;
    @BindView(R.id.start_refresh)
    SwipeRefreshLayout bluetoothSwipeRefresh;
    @BindView(R.id.loading_progress_view)
    SpinKitView loadingProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        // Must follow setContentView so the @BindView fields resolve; every later line uses them.
        ButterKnife.bind(this);
        // The adapter reads the shared static list directly, so entries added anywhere show up
        // after notifyDataSetChanged.
        BluetoothListAdapter bluetoothAdapter = new BluetoothListAdapter(MainActivity.mDeviceEntries);
        adapter = new SwingBottomInAnimationAdapter(bluetoothAdapter);
        adapter.setAbsListView(bluetoothListView);
        bluetoothListView.setAdapter(adapter);
        bluetoothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the scan indicators so they do not sit behind the connect or disconnect
                // dialog.
                loadingProgressView.setVisibility(View.GONE);
                bluetoothSwipeRefresh.setRefreshing(false);
                final DeviceEntry entry = MainActivity.mDeviceEntries.get(position);
                // An entry in any state other than 11 gets a connect attempt; state 11 asks for
                // confirmation and then disconnects.
                if (entry.state != 11) {
                    connectionDialog = new SweetAlertDialog(ConnectionActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                    connectionDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                    connectionDialog.setTitleText(getString(R.string.con_ing_text));
                    connectionDialog.show();
                    // The outcome comes back through
                    // mOnDiscoveryListener.onConnectionStateChanged, which updates this entry's
                    // state.
                    MainActivity.mBluzConnector.connect(entry.device);
                } else {
                    new MaterialDialog.Builder(ConnectionActivity.this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.disconnect_text))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    //断开连接
                                    MainActivity.mBluzConnector.disconnect(entry.device);
                                }
                            })
                            .negativeText(getString(R.string.cancel_text))
                            .show();
                }
            }
        });
        // Routes scan and connection callbacks from the shared connector to this screen.
        MainActivity.mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        bluetoothSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        bluetoothSwipeRefresh.setOnRefreshListener(this);
        // Watches Bluetooth on/off changes for the lifetime of the activity; unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);

        // The answer arrives in onActivityResult, which starts the scan once Bluetooth is on.
        if (!MainActivity.mBluzConnector.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ON);
            loadingProgressView.setVisibility(View.GONE);
        } else {
            // A null mBluzManager leads into the location check and the scan; otherwise no scan
            // starts and the indicators are only hidden.
            if (MainActivity.mBluzManager == null) {
                // On Android M and up, with both location providers off, the settings screen opens
                // first and its return is handled under REQUEST_ENABLE_GPS.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsEnable()) {
                    Intent gpsOptionsIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(gpsOptionsIntent, REQUEST_ENABLE_GPS);
                } else {
                    myRequestLocation();
                }
            } else {
                loadingProgressView.setVisibility(View.GONE);
                bluetoothSwipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Returns the state of the first entry whose device equals the given one, or defaultValue when
     * none does; findEntry matches by address instead.
     */
    private int getEntryState(BluetoothDevice device, int defaultValue) {
        for (DeviceEntry entry : MainActivity.mDeviceEntries) {
            if (entry.device.equals(device)) {
                return entry.state;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the first entry whose device has the same address, or null; onFound and
     * onConnectionStateChanged rely on this to avoid duplicate entries.
     */
    private DeviceEntry findEntry(BluetoothDevice device) {
        synchronized (this) {
            DeviceEntry entry = null;
            for (DeviceEntry temp : MainActivity.mDeviceEntries) {
                if (temp.device.getAddress().equals(device.getAddress())) {
                    entry = temp;
                    break;
                }
            }
            return entry;
        }
    }

    /**
     * Resets the list before a scan and makes sure the currently connected device is shown. The
     * connector's connected device is tried first and keeps its listed state or gets 11. Failing
     * that, the A2DP-connected device keeps its listed state or gets 1. With neither, nothing is
     * added.
     */
    private void initEntry() {
        // Clears only while nothing has been found since startDiscovery, so the second call from
        // onDiscoveryStarted clears again unless onFound already ran.
        if (!mDiscoveryStarted) {
            MainActivity.mDeviceEntries.clear();
        }
        int state = 3;
        BluetoothDevice connectedDevice = MainActivity.mBluzConnector.getConnectedDevice();
        if (connectedDevice != null) {
            state = getEntryState(connectedDevice, 11);
        } else {
            connectedDevice = MainActivity.mBluzConnector.getConnectedA2dpDevice();
            if (connectedDevice != null) {
                state = getEntryState(connectedDevice, 1);
            }
        }
        // Adds the connected device only if no entry has its address, so repeated calls do not
        // duplicate it.
        if (connectedDevice != null && findEntry(connectedDevice) == null) {
            DeviceEntry entry = new DeviceEntry(connectedDevice, state);
            MainActivity.mDeviceEntries.add(entry);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The flag and the retry count are reset before initEntry, so the list is cleared and the new
     * scan starts with no retries used.
     */
    private void startDiscovery() {
        mDiscoveryStarted = false;
        mConnectRetryTimes = 0;
        initEntry();
        MainActivity.mBluzConnector.startDiscovery();
    }

    /**
     * Time of the last user refresh that passed the two-second gap, used to spot quick repeated
     * pulls on an empty list.
     */
    private long refreshTime = 0L;

    /**
     * Starts a scan when Bluetooth is on; otherwise it enables Bluetooth on some models or asks
     * the user. When handleUserAction is set and the list is empty, a pull more than 2 s but less
     * than 5 s after the last counted pull shows the settings hint. For example, with pulls at 0
     * s, 3 s and 4 s, the first is only counted, the second shows the hint, and the third is
     * within 2 s of the second, so it is ignored and refreshTime stays put. Every path that finds
     * Bluetooth on still scans.
     */
    public void refresh(boolean handleUserAction) {
        if (MainActivity.mBluzConnector.isEnabled()) {
            if (handleUserAction && MainActivity.mDeviceEntries.size() == 0) {
                long duration = System.currentTimeMillis() - refreshTime;
                if (duration > 2000) {
                    refreshTime = System.currentTimeMillis();
                    if (duration < 5000) {
                        showSetting();
                    }
                }
            }
            startDiscovery();
        } else {
            // On device models whose name contains this string, Bluetooth is turned on directly
            // and the scan starts without asking.
            if (Build.MODEL.contains("SM-N9006")) {
                MainActivity.mBluzConnector.enable();
                startDiscovery();
            } else {
                // The list is emptied so devices are not shown while Bluetooth is off; the
                // prompt's answer continues in onActivityResult.
                MainActivity.mDeviceEntries.clear();
                adapter.notifyDataSetChanged();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_ON);
            }
        }
    }

    /**
     * Offers to open the system Bluetooth settings. It is shown after quick repeated pulls on an
     * empty list and when retries run out for a state-4 failure; cancelable(false) means it can
     * only be closed with a button.
     */
    private void showSetting() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.hint_text))
                .content(getString(R.string.auto_connection_error))
                .positiveText(getString(R.string.ok_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).negativeText(getString(R.string.cancel_text)).cancelable(false)
                .show();
    }

    @Override
    public void onRefresh() {
        if (MainActivity.mBluzManager != null) {
            bluetoothSwipeRefresh.setRefreshing(false);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                myRequestLocation();
            } else {
                refresh(true);
            }
        }
    }

    /**
     * Requests coarse location when it is not granted, with the answer arriving in
     * onRequestPermissionsResult; otherwise it refreshes at once.
     */
    private void myRequestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        } else {
            refresh(true);
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // ERROR is the default when the extra is missing, and it matches neither branch
                // below.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                // Bluetooth turned off while the screen is visible prompts to turn it back on; a
                // change while paused gets no dialog.
                if (state == BluetoothAdapter.STATE_OFF && isShowingView) {
                    new MaterialDialog.Builder(ConnectionActivity.this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.close_ble_hint))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
                                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(intent, REQUEST_BLUETOOTH_ON);
                                }
                            }).show();
                } else if (state == BluetoothAdapter.STATE_ON) {
                    // Only the spinner is turned on; onActivityResult starts the scan.
                    bluetoothSwipeRefresh.setRefreshing(true);
                }
            }
        }
    };

    /**
     * Connector callbacks that keep the shared list and its indicators in step with the scan and
     * with connection state.
     */
    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            if (device == null) {
                return;
            }
            // A state change for an unlisted device adds it first, so the update below always has
            // an entry to write.
            DeviceEntry entry = findEntry(device);
            if (entry == null) {
                entry = new DeviceEntry(device, state);
                MainActivity.mDeviceEntries.add(entry);
            }

            // Before saving, state 4 is stored as 3 and state 14 as 1. Each triggers a retry, and
            // once retries run out, 4 shows the settings hint and 14 shows a toast.
            if (state == 4) {
                state = 3;
                if (!retry(device)) {
                    showSetting();
                }
            } else if (state == 14) {
                state = 1;
                if (!retry(device)) {
                    Toast.makeText(ConnectionActivity.this,
                            getString(R.string.conn_error_hint), Toast.LENGTH_SHORT).show();
                }
            }
            entry.state = state;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDiscoveryStarted() {
            bluetoothSwipeRefresh.setRefreshing(true);
            loadingProgressView.setVisibility(View.VISIBLE);
            initEntry();
        }

        @Override
        public void onDiscoveryFinished() {
            bluetoothSwipeRefresh.setRefreshing(false);
            loadingProgressView.setVisibility(View.GONE);
        }

        @Override
        public void onFound(BluetoothDevice device) {
            // A missing device, unnamed devices and devices already listed by address are skipped.
            if (device != null && findEntry(device) == null && device.getName() != null) {
                bluetoothSwipeRefresh.setRefreshing(false);
                loadingProgressView.setVisibility(View.GONE);
                MainActivity.mDeviceEntries.add(new DeviceEntry(device, 3));
                adapter.notifyDataSetChanged();
            }
            // Set even when the device was skipped, so any found device stops later initEntry
            // calls from clearing the list.
            mDiscoveryStarted = true;
        }
    };

    /**
     * Returns true when the failure has been handled by another attempt. On the listed models the
     * device is only disconnected, without counting. Otherwise a count of 4 retries and becomes 5,
     * while at 5 the count resets to 0 and false tells the caller to report the error.
     */
    private boolean retry(BluetoothDevice device) {
        if (Build.MODEL.contains("Lenovo S939") || Build.MODEL.contains("Lenovo S898t+")) {
            MainActivity.mBluzConnector.disconnect(device);
            return true;
        } else {
            if (mConnectRetryTimes < MAX_RETRY_TIMES) {
                MainActivity.mBluzConnector.retry(device);
                mConnectRetryTimes++;
                return true;
            } else {
                mConnectRetryTimes = 0;
                return false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BLUETOOTH_ON) {
            // A refusal only shows an error, and scanning waits for a later pull to refresh.
            if (resultCode != Activity.RESULT_OK) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.error_hint))
                        .content(getString(R.string.please_open_ble))
                        .positiveText(getString(R.string.ok_text))
                        .show();
            } else {
                // If location is on, the scan starts here directly, without going through
                // myRequestLocation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsEnable()) {
                    Intent gpsOptionsIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(gpsOptionsIntent, REQUEST_ENABLE_GPS);
                } else {
                    startDiscovery();
                }
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            // The location settings screen answers no result, so location itself is checked:
            // still off gets a message, on goes through the permission check to the scan.
            if (!isGpsEnable()) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.error_hint))
                        .content(getString(R.string.reject_error_text))
                        .positiveText(getString(R.string.ok_text))
                        .show();
            } else {
                myRequestLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //处理位置授权结果
        if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION && grantResults.length > 0) {
            // A grant starts the spinner and a user refresh; a denial offers the system settings.
            // An empty result array, as when the request is interrupted, is ignored.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bluetoothSwipeRefresh.setRefreshing(true);
                refresh(true);
            } else {
                new MaterialDialog.Builder(this).title(getString(R.string.hint_text)).content(getString(R.string.location_error_text)).positiveText(getString(R.string.ok_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }).show();
            }
        }
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    private final boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowingView = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowingView = true;
    }

    @OnClick(R.id.back_imageView)
    public void onViewClicked(View view) {
        // Reached through the binding's click listener on the back button.
        if (view.getId() == R.id.back_imageView) {
            finish();
        }
    }

    /**
     * Runs on the main thread and is delivered only between onStart and onStop, while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage message) {
        if (message.getMessageCode() == BusMessage.BluetoothConnected) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }
}

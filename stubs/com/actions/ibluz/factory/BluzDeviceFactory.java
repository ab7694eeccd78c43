/*
 * Stand-in for the speaker chip maker's SDK (com.actions.ibluz), which no registry serves. Written
 * from the app's calls only.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Makes the connector, which works over the host's default Bluetooth adapter.
 */
public class BluzDeviceFactory {

    /**
     * Returns null when the host has no Bluetooth adapter.
     */
    public static IBluzDevice getDevice(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        return new Device(context.getApplicationContext(), adapter);
    }

    /**
     * The connector. The "link" is only remembered here; the speaker itself is BluzManager.
     * Connection callbacks are posted to the main thread, so callers are never re-entered.
     */
    private static class Device implements IBluzDevice {
        private final Context mContext;
        private final BluetoothAdapter mAdapter;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private OnConnectionListener mConnectionListener;
        private OnDiscoveryListener mDiscoveryListener;
        private BluetoothDevice mConnected;
        private BluetoothProfile mA2dp;
        private boolean mReceiverRegistered;

        /**
         * Hands the host's discovery broadcasts to the discovery listener.
         */
        private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                OnDiscoveryListener listener = mDiscoveryListener;
                if (listener == null) {
                    return;
                }
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    listener.onDiscoveryStarted();
                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    listener.onFound(device);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    listener.onDiscoveryFinished();
                }
            }
        };

        Device(Context context, BluetoothAdapter adapter) {
            mContext = context;
            mAdapter = adapter;
            // Asked once; the proxy arrives later, so early A2DP lookups answer null.
            mAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    mA2dp = proxy;
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    mA2dp = null;
                }
            }, BluetoothProfile.A2DP);
        }

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            mConnectionListener = listener;
        }

        @Override
        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
            mDiscoveryListener = listener;
        }

        @Override
        public boolean isEnabled() {
            return mAdapter.isEnabled();
        }

        @Override
        public boolean enable() {
            return mAdapter.enable();
        }

        @Override
        public void startDiscovery() {
            if (!mReceiverRegistered) {
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                mContext.registerReceiver(mReceiver, filter);
                mReceiverRegistered = true;
            }
            mAdapter.startDiscovery();
        }

        /**
         * With the adapter on, the device becomes the connected one: state 11, then onConnected.
         * With it off, the attempt fails with state 4.
         */
        @Override
        public void connect(final BluetoothDevice device) {
            if (mAdapter.isEnabled()) {
                mConnected = device;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDiscoveryListener != null) {
                            mDiscoveryListener.onConnectionStateChanged(device, 11);
                        }
                        if (mConnectionListener != null) {
                            mConnectionListener.onConnected(device);
                        }
                    }
                });
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDiscoveryListener != null) {
                            mDiscoveryListener.onConnectionStateChanged(device, 4);
                        }
                    }
                });
            }
        }

        /**
         * Only the connected device can be disconnected: state 3, then onDisconnected.
         */
        @Override
        public void disconnect(final BluetoothDevice device) {
            if (device == null || !device.equals(mConnected)) {
                return;
            }
            mConnected = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDiscoveryListener != null) {
                        mDiscoveryListener.onConnectionStateChanged(device, 3);
                    }
                    if (mConnectionListener != null) {
                        mConnectionListener.onDisconnected(device);
                    }
                }
            });
        }

        @Override
        public void retry(BluetoothDevice device) {
            connect(device);
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            return mConnected;
        }

        @Override
        public BluetoothDevice getConnectedA2dpDevice() {
            if (mA2dp == null) {
                return null;
            }
            List<BluetoothDevice> devices = mA2dp.getConnectedDevices();
            return devices.isEmpty() ? null : devices.get(0);
        }

        @Override
        public void release() {
            mConnectionListener = null;
            mDiscoveryListener = null;
            mConnected = null;
            if (mReceiverRegistered) {
                mContext.unregisterReceiver(mReceiver);
                mReceiverRegistered = false;
            }
            if (mA2dp != null) {
                mAdapter.closeProfileProxy(BluetoothProfile.A2DP, mA2dp);
                mA2dp = null;
            }
        }
    }
}

/*
 * Stand-in for the speaker chip maker's SDK (com.actions.ibluz), which no registry serves. Written
 * from the app's calls only.
 */
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

/**
 * Connector to a speaker over the host's Bluetooth. Every callback arrives on the main thread.
 */
public interface IBluzDevice {

    /**
     * Told when a speaker link comes up or goes down.
     */
    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    /**
     * Told about the host's discovery and about each connection state change: 11 connected, 3
     * disconnected, 4 failed.
     */
    interface OnDiscoveryListener {
        void onConnectionStateChanged(BluetoothDevice device, int state);

        void onDiscoveryStarted();

        void onDiscoveryFinished();

        void onFound(BluetoothDevice device);
    }

    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    boolean isEnabled();

    boolean enable();

    void startDiscovery();

    void connect(BluetoothDevice device);

    void disconnect(BluetoothDevice device);

    void retry(BluetoothDevice device);

    /**
     * The speaker connected through connect, or null.
     */
    BluetoothDevice getConnectedDevice();

    /**
     * The first device the host's A2DP profile reports as connected, or null.
     */
    BluetoothDevice getConnectedA2dpDevice();

    /**
     * Drops the listeners, the discovery receiver, the A2DP proxy and the link.
     */
    void release();
}

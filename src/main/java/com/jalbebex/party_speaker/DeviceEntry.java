package com.jalbebex.party_speaker;

import android.bluetooth.BluetoothDevice;

/**
 * One row of the speaker list: a device and its connection state. The screens use 11 for
 * connected, 3 for not connected and 1 for connecting or connected over A2DP only; other raw states
 * from the connector may be held until they are mapped. Both fields are changed in place.
 */
public class DeviceEntry {

    public BluetoothDevice device;
    public int state;

    public DeviceEntry(BluetoothDevice device, int state) {
        this.device = device;
        this.state = state;
    }
}

/*
 * Message object carrying an integer code, normally one of the constants below, and an optional
 * integer value; the one-argument constructor leaves the value at 0.
 */
package com.jalbebex.party_speaker;

public class BusMessage {
    public static final int OnVolumeChanged = 1006;
    public static final int OnModeChanged = 1007;
    public static final int BluetoothClose = 1003;
    public static final int BluetoothDisConnection = 1001;
    public static final int BluetoothConnected = 1005;

    private int messageValue;
    private int messageCode;

    public int getMessageCode() {
        return messageCode;
    }

    public int getMessageValue() {
        return messageValue;
    }

    public BusMessage(int messageCode, int value){
        messageValue=value;
        this.messageCode=messageCode;
    }
    public BusMessage(int messageCode){
        this.messageCode=messageCode;
    }
}

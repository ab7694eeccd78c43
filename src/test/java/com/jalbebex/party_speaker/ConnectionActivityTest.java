/*
 * Tests the Bluetooth screen as a user reaches it: the main screen's Bluetooth button is tapped
 * and the screen it started is opened. ACTION_FOUND broadcasts then stand in for the adapter's
 * scan reports. Connector calls and list taps drive connecting. The checks read the list rows,
 * MainActivity.mDeviceEntries, the latest dialog and the screens started. The main field holds the
 * main screen that openScreen opened, so a test can later tap its buttons or look at what it
 * started.
 */
package com.jalbebex.party_speaker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.actions.ibluz.factory.IBluzDevice;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectionActivityTest extends AppTestCase {

    private MainActivity main;

    /** The Bluetooth screen opened from the main screen's Bluetooth button, scanning. */
    private ConnectionActivity openScreen() {
        // Location access is granted before opening, because Android needs it for a Bluetooth
        // scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        main = open(MainActivity.class);
        main.findViewById(R.id.bluetooth_imageView).performClick();
        return openStarted(main, ConnectionActivity.class);
    }

    /**
     * Sends the broadcast Android sends for each device it finds, then idles so the screen's
     * receiver has handled it before the caller reads the list.
     */
    private void found(BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    /**
     * The row view is built afresh from the adapter with no recycled view, so its text and colour
     * follow the entry's current state.
     */
    private TextView row(ConnectionActivity screen, int position) {
        ListView list = screen.findViewById(R.id.connection_listView);
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    /**
     * The tests expect the newest dialog to be a MaterialDialog; if another kind was shown last,
     * the cast throws.
     */
    private static String dialogText() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /** Job 2: speakers found are listed by name once each, the connected one highlighted. */
    @Test
    public void scanListsSpeakersOnceEachAndHighlightsTheConnectedOne() {
        ConnectionActivity screen = openScreen();
        found(speaker("Boom", "00:00:00:00:00:01"));
        found(speaker("Bass", "00:00:00:00:00:02"));
        // The repeated report of Boom's address must not add a third row, so the count stays 2.
        found(speaker("Boom", "00:00:00:00:00:01"));
        ListView list = screen.findViewById(R.id.connection_listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Boom", row(screen, 0).getText().toString());
        assertEquals("Bass", row(screen, 1).getText().toString());
        // Before anything is connected, every row uses text_color.
        assertEquals(app.getResources().getColor(R.color.text_color), row(screen, 1).getCurrentTextColor());

        // Connecting through the connector, not by a tap, shows that the highlight follows the
        // connector's state: entry 1 (Bass) turns colorPrimary and entry 0 keeps text_color.
        MainActivity.mBluzConnector.connect(MainActivity.mDeviceEntries.get(1).device);
        idle();
        assertEquals(app.getResources().getColor(R.color.colorPrimary), row(screen, 1).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.text_color), row(screen, 0).getCurrentTextColor());
    }

    /** Job 2: a pull to refresh starts a new round, which empties the list before the host reports again. */
    @Test
    public void pullToRefreshScansAgain() {
        ConnectionActivity screen = openScreen();
        found(speaker("Boom", "00:00:00:00:00:01"));
        // Calls the refresh callback as a pull gesture would. After idle the list is empty until
        // the next report, so Bass ends up in row 0.
        screen.onRefresh();
        idle();
        assertEquals(0, MainActivity.mDeviceEntries.size());
        found(speaker("Bass", "00:00:00:00:00:02"));
        assertEquals("Bass", row(screen, 0).getText().toString());
    }

    /** Job 2: unnamed speakers and a report without a device are left out of the list. */
    @Test
    public void speakersWithoutNameOrDeviceAreSkipped() {
        ConnectionActivity screen = openScreen();
        // A device with no name set and an intent with no EXTRA_DEVICE; of the three reports only
        // Bass may be listed.
        found(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:03"));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND));
        idle();
        found(speaker("Bass", "00:00:00:00:00:02"));
        ListView list = screen.findViewById(R.id.connection_listView);
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Job 2: Bluetooth and location off on opening: turned on from their prompts, the scan starts. */
    @Test
    public void turnedOnFromThePromptsTheScanStarts() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Bluetooth and both location providers are off before the main screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main = open(MainActivity.class);
        // Takes whatever the main screen started on its own when opening off the queue, so
        // openStarted below gets the intent from the Bluetooth button.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.bluetooth_imageView).performClick();
        ConnectionActivity screen = openStarted(main, ConnectionActivity.class);

        // The prompts must come in order: the enable request first, and the location settings only
        // after its OK result.
        ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // The adapter is enabled before the result arrives, as the system does when the user
        // agrees.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The location settings screen answers no result, whatever the user did there.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Answering RESULT_CANCELED while GPS is now on checks that the scan starts from the
        // providers' state, not from the result code.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        found(speaker("Boom", "00:00:00:00:00:01"));
        assertEquals("Boom", row(screen, 0).getText().toString());
    }

    /** Job 2: Bluetooth switched off while the screen shows asks to turn it on again. */
    @Test
    public void bluetoothSwitchedOffAsksToTurnItOn() {
        ConnectionActivity screen = openScreen();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(app.getString(R.string.close_ble_hint), dialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the hint must open the enable request again.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Job 3: tapping a speaker connects it: progress, then the screen closes and the controls
     * unlock; the light the app sends comes back in the speaker's answer. Tapping the connected
     * one again and confirming disconnects it, which locks the controls and pauses playback.
     */
    @Test
    public void tapConnectsThenTapAgainDisconnects() {
        ConnectionActivity screen = openScreen();
        found(speaker("Boom", "00:00:00:00:00:01"));
        ListView list = screen.findViewById(R.id.connection_listView);
        // A tap on row 0 must show a SweetAlertDialog progress at once, before idle lets the
        // connection finish.
        shadowOf(list).performItemClick(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof SweetAlertDialog && progress.isShowing());
        // Once idle has run, the screen must be finishing and the entry must hold 11, which means
        // connected.
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(11, MainActivity.mDeviceEntries.get(0).state);

        // The bottom off button must reach the speaker, and the speaker's answer reads back colour
        // 0xFFFFFF with mode 0x50.
        main.findViewById(R.id.off_bottom_imageView).performClick();
        assertArrayEquals(new int[]{0xFFFFFF, 0x50}, speakerLight());
        songs();
        // A track is started directly so the disconnect below can be shown to pause it.
        main.playMusic(MainActivity.MusicPlayState.MusicPlayStatePlaying);
        idle();
        assertTrue(MainActivity.mMediaPlayer.isPlaying());

        // This second Bluetooth screen is opened directly; row 0 is the connected speaker, so a
        // tap asks to disconnect.
        ConnectionActivity again = open(ConnectionActivity.class);
        ListView againList = again.findViewById(R.id.connection_listView);
        shadowOf(againList).performItemClick(0);
        assertEquals(app.getString(R.string.disconnect_text), dialogText());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After confirming, the manager must be null, the connector must report no device and
        // playback must be paused.
        idle();
        assertNull(MainActivity.mBluzManager);
        assertNull(MainActivity.mBluzConnector.getConnectedDevice());
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        // With the controls locked, the LED button must start no screen.
        main.findViewById(R.id.led_imageView).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 3: a connection that fails is retried up to 5 times, then the hint; the next tap tries again. */
    @Test
    public void failedConnectionIsRetriedThenHinted() {
        ConnectionActivity screen = openScreen();
        found(speaker("Boom", "00:00:00:00:00:01"));
        // With the adapter off, each connection attempt is expected to fail.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        final IBluzDevice connector = MainActivity.mBluzConnector;
        final int[] retries = new int[1];
        // The proxy wraps the real connector: it counts calls to retry and passes every call,
        // retry included, on unchanged.
        MainActivity.mBluzConnector = (IBluzDevice) Proxy.newProxyInstance(IBluzDevice.class.getClassLoader(),
                new Class<?>[]{IBluzDevice.class}, (proxy, method, args) -> {
                    if (method.getName().equals("retry")) {
                        retries[0]++;
                    }
                    return method.invoke(connector, args);
                });
        ListView list = screen.findViewById(R.id.connection_listView);
        shadowOf(list).performItemClick(0);
        idle();
        // A failing tap must give exactly five retries, then the hint. The entry goes back to 3
        // (not connected) and the screen stays open.
        assertEquals(5, retries[0]);
        assertEquals(app.getString(R.string.auto_connection_error), dialogText());
        assertEquals(3, MainActivity.mDeviceEntries.get(0).state);
        assertFalse(screen.isFinishing());

        // After the hint is dismissed, a new tap must start its own five retries, 5 + 5 = 10, so
        // the limit counts per tap.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals(10, retries[0]);
        assertEquals(app.getString(R.string.auto_connection_error), dialogText());
    }
}

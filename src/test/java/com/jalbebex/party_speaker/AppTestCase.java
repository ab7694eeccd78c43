package com.jalbebex.party_speaker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the tests: the app's static state back to how a fresh process has it, screens
 * opened as Android opens them and closed after each test, and a speaker connected through the
 * connector as the Bluetooth screen connects it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // Android grants the manifest's normal permissions when it installs the app.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity.mBluzManager = null;
        MainActivity.mBluzConnector = null;
        MainActivity.mDeviceEntries.clear();
        MainActivity.musicList.clear();
        MainActivity.play_id = -1;
        MainActivity.mMediaPlayer = null;
        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicList;
        MainActivity.checkColor = 0;
        MainActivity.colorModel = 0;
        MainActivity.isOpenLight = false;
        MainActivity.Volume = 0;
        MainActivity.setMusicChangeListener(null);
    }

    @After
    public void closeScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).close();
        }
        idle();
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    /**
     * Opens the screen that the given one asked to start, checking that it is of the given type.
     */
    protected <T extends Activity> T openStarted(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static BluetoothDevice speaker(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Adds three songs the player can open; song i is "Song i" by "Artist i" and lasts (i + 1) * 61 s. */
    protected void songs() {
        for (int i = 0; i < 3; i++) {
            MusicData song = new MusicData();
            song.setFilePath("/sdcard/Music/song" + i + ".mp3");
            song.setMusicName("Song " + i);
            song.setMusicArtist("Artist " + i);
            song.setMusicDuration((i + 1) * 61000);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(song.getFilePath())),
                    new ShadowMediaPlayer.MediaInfo((i + 1) * 61000, 0));
            MainActivity.musicList.add(song);
        }
    }

    /** Asks the speaker for its light; its answer, {colour, mode}, fills the array on idle. */
    protected static int[] askLight() {
        final int[] light = new int[2];
        MainActivity.mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
            @Override
            public void onReady(int key, int colour, int mode, byte[] data) {
                light[0] = colour;
                light[1] = mode;
            }
        });
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 130), 0, 0, new byte[0]);
        return light;
    }

    /** The speaker's light now, {colour, mode}. */
    protected static int[] speakerLight() {
        int[] light = askLight();
        idle();
        return light;
    }

    /**
     * The main screen with a speaker connected through the connector, as the Bluetooth screen
     * connects it.
     */
    protected MainActivity openConnected() {
        MainActivity main = open(MainActivity.class);
        MainActivity.mBluzConnector.connect(speaker("Party", "00:11:22:33:44:55"));
        idle();
        assertNotNull(MainActivity.mBluzManager);
        return main;
    }
}

/*
 * Exercises the main screen's buttons and how it follows the speaker. Speaker events are raised by
 * calling the static mBluzManager and mBluzConnector, posting on the default EventBus or sending a
 * system broadcast, each followed by idle() so the main looper delivers them before the checks.
 * The light tests compare speakerLight(), a colour and mode pair, with what a click should have
 * sent, and read or preset MainActivity's static light fields. The lifecycle tests open several
 * screens at once and check which of them finish.
 */
package com.jalbebex.party_speaker;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a view and lets the main looper run (ButterKnife ignores a second tap until then). */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * The event is stamped with the current uptime and placed at the bar's mid-height, so only x
     * decides the progress the bar takes.
     */
    private static void touch(SeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
    }

    /** Job 4: with no speaker each guarded button shows 'not connected'; only its OK opens the Bluetooth screen. */
    @Test
    public void guardedButtonsAskToConnectFirst() {
        MainActivity main = open(MainActivity.class);
        // The empty body drains every intent started during onCreate, so the null checks below see
        // only what the clicks start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what onCreate started
        }
        // Each of these five buttons must show the 'not connected' dialog while no speaker is
        // connected.
        int[] buttons = {R.id.music_imageView, R.id.led_imageView, R.id.speed_imageView,
                R.id.play_bottom_imageView, R.id.off_bottom_imageView};
        for (int id : buttons) {
            click(main, id);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(main.getString(R.string.no_link_error), dialog.getContentView().getText().toString());
            // Nothing is started before the dialog's OK is pressed.
            assertNull(shadowOf(main).getNextStartedActivity());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());
        }
        // The light switch's label stays OFF because the guarded click sent nothing and changed no
        // state.
        assertEquals("OFF", text(main, R.id.off_bottom_imageView));
    }

    /** Job 5: no speaker: a toast, no popup; connected: the 0-31 bar sends on release, the popup follows the speaker. */
    @Test
    public void volumePopupSendsOnReleaseAndFollowsTheSpeaker() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.volume_value_textView);
        assertEquals(main.getString(R.string.no_link_error), ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.pop_sound_seekbar));

        // Connecting a device from speaker() makes the label show 16, the speaker's volume as
        // first reported.
        MainActivity.mBluzConnector.connect(speaker("Party", "00:11:22:33:44:55"));
        idle();
        assertEquals("16", text(main, R.id.volume_value_textView));

        click(main, R.id.volume_value_textView);
        SeekBar bar = main.findViewById(R.id.pop_sound_seekbar);
        assertEquals(31, bar.getMax());
        assertEquals(16, bar.getProgress());
        int left = bar.getPaddingLeft();
        // The track spans the bar's width minus both paddings; going 20/31 of it from the left
        // padding puts the touch on progress 20 of max 31.
        float x = left + (bar.getWidth() - left - bar.getPaddingRight()) * 20f / 31;
        touch(bar, MotionEvent.ACTION_DOWN, x);
        assertEquals(20, bar.getProgress());
        // Still 16 after the press: the volume goes out only on release.
        assertEquals("16", text(main, R.id.volume_value_textView));
        touch(bar, MotionEvent.ACTION_UP, x);
        idle();
        assertEquals("20", text(main, R.id.volume_value_textView));
        assertTrue(text(main, R.id.current_sound_text).endsWith("20"));

        // A volume change made on the manager is reported back, and the label, the popup text and
        // the open bar all follow it to 25.
        MainActivity.mBluzManager.setVolume(25);
        idle();
        assertEquals("25", text(main, R.id.volume_value_textView));
        assertTrue(text(main, R.id.current_sound_text).endsWith("25"));
        assertEquals(25, bar.getProgress());
    }

    /** Job 6: the switch sends white for black in mode 0x50, colour 0 for OFF, re-sends mode 81. */
    @Test
    public void lightSwitchSendsStoredColourOrOff() {
        // Preset to true; opening connected resets it to false with the label OFF.
        MainActivity.isOpenLight = true;
        MainActivity main = openConnected();
        assertEquals("OFF", text(main, R.id.off_bottom_imageView));
        assertFalse(MainActivity.isOpenLight);

        click(main, R.id.off_bottom_imageView);
        assertEquals("ON", text(main, R.id.off_bottom_imageView));
        // The first click turns the light on and sends white in mode 0x50; the next sends colour 0
        // in the same mode.
        assertArrayEquals(new int[]{0xFFFFFF, 0x50}, speakerLight());
        click(main, R.id.off_bottom_imageView);
        assertEquals("OFF", text(main, R.id.off_bottom_imageView));
        assertArrayEquals(new int[]{0, 0x50}, speakerLight());

        // The static mode is read at click time, so 81 (0x51) goes out with the next switch.
        MainActivity.colorModel = 81;
        click(main, R.id.off_bottom_imageView);
        assertEquals(81, speakerLight()[1]);
    }

    /** Job 6 and issue 8: the light report sets the label and the colour (red, blue, green), which ON sends back. */
    @Test
    public void lightReportSetsLabelAndColourInRedBlueGreenOrder() {
        MainActivity main = openConnected();
        // Colour 0x125634 arrives with its bytes in red, blue, green order, giving rgb(0x12, 0x34,
        // 0x56); after the second report the label reads ON.
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), 0x125634, 0x50, new byte[0]);
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 130), 0, 0, new byte[0]);
        idle();
        assertEquals("ON", text(main, R.id.off_bottom_imageView));
        assertEquals(Color.rgb(0x12, 0x34, 0x56), MainActivity.checkColor);

        // The first click turns the light off and the second on again, which sends the stored
        // colour back in the same byte order as the report.
        click(main, R.id.off_bottom_imageView);
        click(main, R.id.off_bottom_imageView);
        assertArrayEquals(new int[]{0x125634, 0x50}, speakerLight());
    }

    /** Job 11: connected closes the Bluetooth screen; disconnected closes music, light and speed. */
    @Test
    public void connectAndDisconnectCloseScreens() {
        open(MainActivity.class);
        // A Bluetooth screen opened while not connected must finish once the connector reports a
        // connection.
        ConnectionActivity bluetooth = open(ConnectionActivity.class);
        BluetoothDevice device = speaker("Party", "00:11:22:33:44:55");
        MainActivity.mBluzConnector.connect(device);
        idle();
        assertTrue(bluetooth.isFinishing());

        // All three screens finish once the same device is disconnected.
        Activity[] screens = {open(MusicActivity.class), open(LightActivity.class), open(SpeedActivity.class)};
        MainActivity.mBluzConnector.disconnect(device);
        idle();
        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    /** Job 11: mode changed closes music only; Bluetooth off closes light and speed, not music. */
    @Test
    public void modeChangeAndBluetoothOffCloseTheirScreens() {
        openConnected();
        MusicActivity music = open(MusicActivity.class);
        LightActivity light = open(LightActivity.class);
        SpeedActivity speed = open(SpeedActivity.class);
        // Posted straight on the default EventBus, this message closes the music screen and leaves
        // light and speed open.
        EventBus.getDefault().post(new BusMessage(1007, 1));
        idle();
        assertTrue(music.isFinishing());
        assertFalse(light.isFinishing() || speed.isFinishing());

        MusicActivity music2 = open(MusicActivity.class);
        // A second music screen is opened first, so the check shows the Bluetooth-off broadcast
        // leaves music alone while closing light and speed.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertTrue(light.isFinishing() && speed.isFinishing());
        assertFalse(music2.isFinishing());
    }
}

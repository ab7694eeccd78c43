/*
 * Drives BluetoothBoxControl through real media-button broadcasts while the main screen is
 * connected and holds three songs, checking play_id and whether the player plays after each half
 * of a press.
 */
package com.jalbebex.party_speaker;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BluetoothBoxControlTest extends AppTestCase {

    /** Sends one half of a media-button press to the app, as Android does. */
    private void press(int action, int keyCode) {
        // setPackage keeps the broadcast inside this app, and the idle that follows runs the
        // queued delivery so the receiver and whatever it posts have acted before the caller
        // asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode))
                .setPackage(app.getPackageName()));
        idle();
    }

    /** Job 10: the speaker's next, play/pause and previous buttons drive playback; a key's UP does nothing. */
    @Test
    public void mediaButtonsDrivePlayback() {
        MainActivity main = openConnected();
        songs();
        main.findViewById(R.id.play_bottom_imageView).performClick();
        idle();
        int first = MainActivity.play_id;
        assertTrue(MainActivity.mMediaPlayer.isPlaying());

        // Next from song first must land on (first + 1) % 3, wrapping past the last of the three
        // songs; with first = 2 it gives 0.
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals((first + 1) % 3, MainActivity.play_id);
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        // UP halves must do nothing, so the track and the paused state checked below stay as the
        // DOWN presses left them.
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals((first + 1) % 3, MainActivity.play_id);
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        // Previous travels as code 3 and must step back to first and start it playing again.
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(first, MainActivity.play_id);
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
    }
}

/*
 * Checks the song list screen and MainActivity's play order. songs() fills the static musicList
 * with three songs (Song 0 to Song 2, of which Song 1 is 02:02 long and Song 2 is 183 s), and the
 * playing track is read from the static play_id and mMediaPlayer. row turns an adapter row into a
 * text line, animates advances main-looper time and checks whether the playing row's indicator is
 * redrawn, and main-looper time is also pushed past a song's end to reach completion. The last
 * test checks MusicData.showTime directly.
 */
package com.jalbebex.party_speaker;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicActivityTest extends AppTestCase {

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Hidden text counts as empty, so the playing row's hidden index shows as a blank field.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** A row as the list shows it: index (blank when hidden), name, artist, time, indicator shown. */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so the result reflects the
        // adapter's state when called, not the child on screen; the last field is the background
        // colour, 0 for a plain row.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.music_list_index) + "|" + text(row, R.id.music_list_musicName) + "|"
                + text(row, R.id.music_list_author) + "|" + text(row, R.id.music_list_time) + "|"
                + (row.findViewById(R.id.music_item_log).getVisibility() == View.VISIBLE) + "|"
                + ((ColorDrawable) row.getBackground()).getColor();
    }

    /** Whether the shown row of song 1 redraws its indicator within 200 ms. */
    private static boolean animates(ListView list) {
        // ListView children are only the visible rows, so song 1's child index is its position
        // minus the first visible position; song 1 must be on screen.
        View bar = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.music_item_log);
        shadowOf(bar).clearWasInvalidated();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(bar).wasInvalidated();
    }

    private static boolean playing(int index) {
        // Both checks are needed: play_id alone stays set while paused.
        return MainActivity.play_id == index && MainActivity.mMediaPlayer.isPlaying();
    }

    /** Job 9: song rows, a tap plays or toggles, play and next, a finished track goes on, wrapping. */
    @Test
    public void songListPlaysTogglesAndMovesOn() {
        MainActivity main = openConnected();
        songs();
        main.findViewById(R.id.music_imageView).performClick();
        MusicActivity screen = openStarted(main, MusicActivity.class);
        ListView list = screen.findViewById(R.id.music_listView);
        View window = screen.getWindow().getDecorView();
        int primary = app.getResources().getColor(R.color.colorPrimary);
        // The index field shows position + 1, so song 1's row reads 2.
        assertEquals("2|Song 1|Artist 1|02:02|false|0", row(list, 1));

        // A tap on a row that is not playing starts it; the same tap again pauses it.
        shadowOf(list).performItemClick(1);
        idle();
        assertTrue(playing(1));
        assertEquals("Song 1", text(window, R.id.list_music_name));
        assertEquals("02:02", text(window, R.id.list_music_time));
        assertEquals("|Song 1|Artist 1|02:02|true|" + primary, row(list, 1));
        assertEquals("1|Song 0|Artist 0|01:01|false|0", row(list, 0));
        assertTrue(animates(list));

        shadowOf(list).performItemClick(1);
        idle();
        assertFalse(MainActivity.mMediaPlayer.isPlaying());
        assertFalse(animates(list));
        // The play button resumes the same index, song 1.
        screen.findViewById(R.id.music_play_button).performClick();
        idle();
        assertTrue(playing(1));
        screen.findViewById(R.id.music_next_button).performClick();
        idle();
        assertTrue(playing(2));
        assertEquals("Song 2", text(window, R.id.list_music_name));
        assertEquals("2|Song 1|Artist 1|02:02|false|0", row(list, 1));

        // Song 2 runs to its end (183 s); the order wraps to the first song.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(184));
        assertTrue(playing(0));
        assertEquals("Song 0", text(window, R.id.list_music_name));
    }

    /** Play order rule: wraps both ways, repeat-single keeps the index, an empty list ignores all. */
    @Test
    public void playOrderWrapsRepeatsAndIgnoresAnEmptyList() {
        MainActivity main = open(MainActivity.class);
        // With no songs every command is ignored: play_id stays -1 and no player is created.
        for (MainActivity.MusicPlayState state : MainActivity.MusicPlayState.values()) {
            main.playMusic(state);
        }
        assertEquals(-1, MainActivity.play_id);
        assertNull(MainActivity.mMediaPlayer);

        songs();
        // From -1, Next gives 0; Previous from 0 wraps to the last index 2; Next from 2 wraps back
        // to 0.
        assertEquals(0, play(main, MainActivity.MusicPlayState.MusicPlayStateNext));
        assertEquals(2, play(main, MainActivity.MusicPlayState.MusicPlayStatePrevious));
        assertEquals(0, play(main, MainActivity.MusicPlayState.MusicPlayStateNext));
        // In single-repeat mode both Next and Previous keep index 0.
        MainActivity.musicPlatCyclic = MainActivity.MusicPlatCyclicEnum.MusicPlayCyclicSingle;
        assertEquals(0, play(main, MainActivity.MusicPlayState.MusicPlayStateNext));
        assertEquals(0, play(main, MainActivity.MusicPlayState.MusicPlayStatePrevious));
    }

    /** Runs one command; a track must then be playing. Returns its index. */
    private static int play(MainActivity main, MainActivity.MusicPlayState state) {
        main.playMusic(state);
        idle();
        // Every step asserts that a track is playing, so an ignored command fails here, not only
        // on the index.
        assertTrue(MainActivity.mMediaPlayer.isPlaying());
        return MainActivity.play_id;
    }

    /** MusicData.showTime rule: mm:ss, leftover milliseconds dropped, minutes not capped. */
    @Test
    public void showTimeFormatsMinutesAndSeconds() {
        // 215000 ms is 215 s, 3 min 35 s; 59999 ms keeps only 59 whole seconds; 3725000 ms is 3725
        // s, 62 min 5 s, with minutes above 59 not carried into hours.
        assertEquals("03:35", MusicData.showTime(215000));
        assertEquals("00:59", MusicData.showTime(59999));
        assertEquals("62:05", MusicData.showTime(3725000));
        assertEquals("00:00", MusicData.showTime(0));
    }
}

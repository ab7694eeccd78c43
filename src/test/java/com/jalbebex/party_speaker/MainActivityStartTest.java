/*
 * Drives the main screen's start-up: Bluetooth support and state, location providers, permission
 * rationale flags and the media store's audio rows are set before the screen opens, then the shown
 * dialogs, started intents, requested permissions, toasts and MainActivity's static fields are
 * checked. Songs is registered under the "media" authority, so the screen's audio query is
 * answered with whatever cursor a test puts in its rows field. openAndAllowStorage opens the
 * screen and answers its permission request by hand. waitFor lets the song reading finish before
 * the asserts.
 */
package com.jalbebex.party_speaker;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.Settings;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityStartTest extends AppTestCase {

    /** The media store's audio table: answers the cursor the test gives it, or none. */
    public static class Songs extends ContentProvider {
        /**
         * Left null unless a test sets it, so query then answers no cursor at all;
         * noMediaStoreCursorShowsNoMusic relies on that.
         */
        Cursor rows;

        @Override public boolean onCreate() { return true; }
        /**
         * The uri, projection, selection and sort are ignored and every query gets the same
         * object, so any filtering the tests assert on the song list is done by the screen while
         * it reads the rows, not by this provider.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Starts the main screen with storage mounted and storage allowed, as the user allows it. */
    private MainActivity openAndAllowStorage() {
        // Set before open so the state is already mounted when onCreate checks storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = open(MainActivity.class);
        // Calls the result callback directly with request code 100, the code the screen's own
        // request is asserted to use elsewhere, and both permissions granted, as if the user
        // allowed them.
        main.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return main;
    }

    private static void waitFor(Cursor cursor) throws InterruptedException {
        // With a null cursor the loop waits for any toast; otherwise it waits until the cursor is
        // closed, taken as the sign the screen has read it. It gives up after 100 rounds of 50 ms
        // (about 5 s) without failing, leaving the asserts that follow to report it.
        for (int i = 0; i < 100 && (cursor == null ? ShadowToast.getTextOfLatestToast() == null : !cursor.isClosed()); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Job 1: no Bluetooth adapter: the 'not supported' dialog, and no connector. */
    @Test
    public void noAdapterShowsNotSupported() {
        // Set before open so onCreate finds no adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = open(MainActivity.class);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.alert_text), dialog.getTitle().toString());
        assertEquals(main.getString(R.string.alert_content), dialog.getMessage().toString());
        assertNull(MainActivity.mBluzConnector);
    }

    /** Job 1: Bluetooth off: asks to turn it on; turned on with location off, the location settings open. */
    @Test
    public void bluetoothOffAsksToEnable() {
        // Both GPS and network providers are turned off so location counts as off, and the adapter
        // is disabled, so start-up must first ask to enable Bluetooth.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = open(MainActivity.class);
        assertNotNull(MainActivity.mBluzConnector);
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // Answering the enable prompt with RESULT_OK moves the screen on to its location check;
        // with both providers off, the next activity it starts for a result is the location
        // settings.
        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Job 1: Bluetooth on: location and permissions asked; only existing songs of 2 MiB or more
     * are read, once each when the screen is made again.
     */
    @Test
    public void asksLocationAndPermissionsThenReadsBigExistingSongs() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // big and small are created on disk; the third row's path is never created, so it
        // exercises the existence check.
        File big = new File(app.getCacheDir(), "big.mp3");
        File small = new File(app.getCacheDir(), "small.mp3");
        assertTrue(big.createNewFile() && small.createNewFile());
        MatrixCursor rows = new MatrixCursor(new String[]{AudioColumns.TITLE, AudioColumns.DURATION,
                AudioColumns.ARTIST, AudioColumns.SIZE, AudioColumns.DATA, AudioColumns.ALBUM_ID});
        // 2097151 is one byte under 2 MiB (2 × 1024 × 1024 = 2097152), so Small is dropped by size
        // while Big, at exactly 2097152, is kept: the bound is inclusive.
        rows.addRow(Arrays.asList("Small", 1000L, "A", 2097151L, small.getPath(), 1L));
        rows.addRow(Arrays.asList("Big", 215000L, "B", 2097152L, big.getPath(), 2L));
        // Gone passes the size bound (9000000) but has no file, so only the existence check can
        // drop it.
        rows.addRow(Arrays.asList("Gone", 3000L, "C", 9000000L, new File(app.getCacheDir(), "gone.mp3").getPath(), 3L));
        Songs store = Robolectric.setupContentProvider(Songs.class, "media");
        store.rows = rows;

        // Goes through openAndAllowStorage so storage is mounted and granted, which lets the
        // screen read the songs.
        MainActivity main = openAndAllowStorage();
        assertNotNull(MainActivity.mBluzConnector);
        // Location services off: their settings are opened (the permission request is started too).
        String first = shadowOf(main).getNextStartedActivityForResult().intent.getAction();
        String second = shadowOf(main).getNextStartedActivityForResult().intent.getAction();
        assertTrue(Arrays.asList(first, second).contains(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);

        waitFor(rows);
        assertEquals(1, MainActivity.musicList.size());
        MusicData song = MainActivity.musicList.get(0);
        assertEquals("Big", song.getMusicName());
        assertEquals("B", song.getMusicArtist());
        assertEquals(215000L, song.getMusicDuration());
        assertEquals(big.getPath(), song.getFilePath());

        // A fresh cursor is needed because the screen closed the first one; it holds only the same
        // Big row.
        MatrixCursor again = new MatrixCursor(rows.getColumnNames());
        again.addRow(Arrays.asList("Big", 215000L, "B", 2097152L, big.getPath(), 2L));
        store.rows = again;
        // musicList is static and outlives the first screen, so a size of 1 after this second read
        // shows the earlier entry was not kept beside the new one.
        openAndAllowStorage();
        waitFor(again);
        assertEquals(1, MainActivity.musicList.size());
    }

    /** Job 1: the location permission asked again after a refusal; refused again, it is explained. */
    @Test
    public void refusedLocationIsExplained() {
        // With a rationale due for both permissions, the first request made holds only the coarse
        // location permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = open(MainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // Refusing that request again brings up the explanation dialog checked below.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.permission_error_text), dialog.getContentView().getText().toString());
    }

    /** Job 1: storage refused before: it is asked for again, not read without it. */
    @Test
    public void refusedStorageIsAskedAgain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted but its rationale is due, so the screen must request it again (code
        // 100, storage first) before reading any songs.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = open(MainActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
    }

    /** Job 1 error path: the media store answers no cursor: the 'no music' hint, the list stays empty. */
    @Test
    public void noMediaStoreCursorShowsNoMusic() throws Exception {
        // Registered with rows left null, so the screen's query gets no cursor.
        Robolectric.setupContentProvider(Songs.class, "media");
        MainActivity main = openAndAllowStorage();
        // A null cursor makes waitFor wait for a toast instead of a closed cursor.
        waitFor(null);
        assertEquals(main.getString(R.string.no_music), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.musicList.isEmpty());
    }

    /** Job 12: the back arrow asks to exit, Cancel keeps the app; one back key only shows the hint. */
    @Test
    public void backArrowAsksAndOneBackKeyHints() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.back_imageView).performClick();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.exit_app), dialog.getContentView().getText().toString());
        // The negative action is the dialog's Cancel; after it the dialog is gone and the screen
        // keeps running.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A single back press returns false, shows the exit hint toast and does not finish the
        // screen.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(main.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}

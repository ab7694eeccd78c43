/*
 * Main screen of the speaker app. It connects to a Bluetooth speaker through the Bluz connector
 * and builds a BluzManager once the speaker is connected. It also plays local music files with one
 * shared MediaPlayer. onCreate checks Bluetooth, location services and permissions, loads the song
 * list on a background thread and registers for EventBus messages. The connection callbacks create
 * or release the manager; once the manager is ready it reports volume, mode and light state into
 * public static fields that other screens read. Play requests arrive from button clicks and
 * MusicPlayMessage events, and both go through playMusic. Both exit paths release the manager
 * first, then the connector, then unregister the media-button receiver, and then end the process.
 */
package com.jalbebex.party_speaker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most state lives in public static fields, so other activities read and change the same volume,
 * mode, light, song list and player that this screen uses. Null checks on mBluzManager stand for
 * "no speaker connected" throughout.
 */
public class MainActivity extends BaseActivity {



    /*
     * Define the music set state
     *
     */
    public enum MusicPlatCyclicEnum{
        /**
         * playMusic reads these modes. List steps play_id by one and wraps at either end. Random
         * picks a fresh index for every step. Single leaves play_id as it is, so Next or Previous
         * reloads the same song.
         */
        MusicPlayCyclicList,//  cycle
        MusicPlayCyclicRandom,//  shuffle
        MusicPlayCyclicSingle //  repeat
    }

    /**
     *  Define the music play state
     *
     */
    public enum MusicPlayState{
        /**
         * busMessageEventBus maps message codes 0 to 4 onto these states in order. PlayNew has no
         * case of its own in playMusic, so it only reloads the current index after the bounds
         * check.
         */
        MusicPlayStatePlaying,
        MusicPlayStatePause,
        MusicPlayStateNext,
        MusicPlayStatePrevious,
        MusicPlayStatePlayNew
    }

    /**
     * playMusic swaps the top drawable and the text of this view between the play and stop states.
     */
    @BindView(R.id.play_bottom_imageView)
    TextView playBottomImageView;

    /**
     * Set to the device volume as two digits in onVolumeChanged.
     */
    @BindView(R.id.volume_value_textView)
    TextView volumeValueTxt;

    /**
     * Shows ON or OFF for the light. It is written by the light toggle, by the light reply and
     * again in onResume.
     */
    @BindView(R.id.off_bottom_imageView)
    TextView switchTextView;

    /**
     * Registers the media-button receiver in onCreate; the same manager unregisters it on exit.
     */
    public AudioManager mAudioManager;

    /**
     * The media-button target. The same ComponentName instance is passed to register and to
     * unregister.
     */
    private ComponentName mBluetoothBoxControl;

    /**
     * Counts retries across the activity's life in onConnectionStateChanged; no further retry is
     * made once it reaches MAX_RETRY_TIMES.
     */
    private int mConnectRetryTimes;
    private static final int MAX_RETRY_TIMES = 5;

    /**
     * Request codes that onActivityResult uses to tell the Bluetooth-enable reply from the return
     * from the location settings screen.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_ENABLE_GPS = 2;

    /**
     * Kept in a field so onVolumeChanged can update the seek bar and text of the popup while it is
     * open.
     */
    private DialogPlus dialogPlus;

    /**
     * Request codes that onRequestPermissionsResult matches; only the storage and coarse-location
     * codes are checked there.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 100;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 102;

    private static final int REQUEST_FINE_LOCATION = 103;

    /*
    * Define the current playing lighting
     */
    public static int checkColor;
    public static boolean isOpenLight = false;  // Flag to determine whether the lights are on

    /**
     * Last light mode, from the light reply or set by the toggle. The code treats 80 and 81
     * specially, and the toggle sends 0x50 (80) when it picks the mode itself.
     */
    public static int colorModel;
    public static int CurrMode;  // Current device mode

    /**
     * The volume popup's seek bar runs from 0 to 31 and starts at this value.
     */
    public static int Volume;  // Volume value

    /**
     * Created lazily by the first playMusic load, then reused through stop and reset for every
     * later song.
     */
    public static MediaPlayer mMediaPlayer;

    /**
     * Set in createBluzManager and cleared by releaseManager on disconnect or exit.
     */
    public static BluzManager mBluzManager;
    /**
     * Obtained once through getBluzConnector and cleared by releaseDevice.
     */
    public static IBluzDevice mBluzConnector;
    /**
     * onConnected matches entries by device address before adding one, so a reconnect of the same
     * speaker reuses its entry.
     */
    public static List<DeviceEntry> mDeviceEntries = new ArrayList<>();

    // Index of the current song in musicList; -1 means nothing has been played yet
    public static int play_id = -1;
    /**
     * Filled by getMusicList on a background thread and indexed by play_id in playMusic.
     */
    public static List<MusicData> musicList = new ArrayList<>();
    /**
     * Starts in list mode; playMusic reads it at every step.
     */
    public static MusicPlatCyclicEnum musicPlatCyclic = MusicPlatCyclicEnum.MusicPlayCyclicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, or the bound views would stay null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        mBluetoothBoxControl = new ComponentName(getPackageName(), BluetoothBoxControl.class.getName());
        // Media-button events now go to BluetoothBoxControl until the exit path unregisters them.
        mAudioManager.registerMediaButtonEventReceiver(mBluetoothBoxControl);

        // Register your receivers
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Posts BluetoothClose when the adapter turns off; onDestroy unregisters it.
        registerReceiver(mReceiver, filter);


        mBluzConnector = getBluzConnector();
        // With no connector, onCreate returns before the listeners, the permission checks, the
        // song loading and the EventBus registration. The dialog then ends the process.
        if (mBluzConnector == null) {
            showNotSupportedDialog();
            return;
        }

        // Register our listeners
        mBluzConnector.setOnConnectionListener(mOnConnectionListener);
        mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);

        // If Bluetooth is off, the user is asked to turn it on. The location check then continues
        // in onActivityResult under REQUEST_ENABLE_BT.
        if (!mBluzConnector.isEnabled()) {

            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

        } else {

            // On API 23 and later, location services are checked first. If they are off, the
            // settings screen opens and the flow resumes in onActivityResult under
            // REQUEST_ENABLE_GPS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGpsEnable()) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_ENABLE_GPS);
            } else {
                checkLocationPermission();
            }

            //已连接音箱
            BluetoothDevice  connectedDevice = mBluzConnector.getConnectedA2dpDevice();
            // A speaker that is already linked for audio is recorded and connected right away, so
            // onConnected can build the manager without a scan.
            if (connectedDevice != null) {
                mDeviceEntries.add(new DeviceEntry(connectedDevice, 1));
                mBluzConnector.connect(connectedDevice);
            }
        }

        //检测敏感权限及读取音乐列表
        verifyPermissions();

        //设置监听事件
        setActionOperation();

        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * 检测敏感权限及读取音乐列表
     */
    private void verifyPermissions() {
        // Below API 23, permissions are granted at install time, so only API 23 and later need the
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without storage permission, the storage and location permissions are requested, and
            // loading waits for the result. With it, the list is loaded right away.
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                checkPermission();
            } else {
                // Runs the MediaStore query off the main thread. Looper.prepare lets the Toast
                // inside getMusicList be created on this thread.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        getMusicList();
                    }
                }.start();
            }
        } else {
            // Same background load as above, used where no runtime permission is needed.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    getMusicList();
                }
            }.start();
        }
    }

    /**
     * 点击事件的监听
     */
    private void setActionOperation() {
        // The back icon asks for confirmation before exiting.
        findViewById(R.id.back_imageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(MainActivity.this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.exit_app))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The manager is released before the connector, because
                                // createBluzManager built the manager on top of that connector.
                                releaseManager();
                                releaseDevice();
                                mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
                                // Ends the whole process rather than only finishing this screen,
                                // so the static state is dropped too.
                                System.exit(0);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text))
                        .show();
            }
        });
    }

    /**
     * Every control except volume and Bluetooth first checks for a connected speaker and otherwise
     * offers the connection screen. The volume popup does its own check in showSoundPopWind.
     */
    @OnClick({R.id.music_imageView, R.id.led_imageView, R.id.volume_value_textView, R.id.play_bottom_imageView, R.id.bluetooth_imageView, R.id.speed_imageView, R.id.off_bottom_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.music_imageView:
                if (mBluzManager == null) {
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.no_link_error))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(MainActivity.this, ConnectionActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                    return;
                }
                Intent intent = new Intent(this, MusicActivity.class);
                startActivity(intent);
                break;
            case R.id.led_imageView:
                if (mBluzManager == null) {
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.no_link_error))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(MainActivity.this, ConnectionActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                    return;
                }
                Intent lightIntent = new Intent(this, LightActivity.class);
                startActivity(lightIntent);
                break;
            case R.id.volume_value_textView:
                showSoundPopWind();
                break;
            case R.id.bluetooth_imageView:
                Intent deviceIntent = new Intent(this, ConnectionActivity.class);
                startActivity(deviceIntent);
                break;
            case R.id.speed_imageView:
                if (mBluzManager == null) {
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.no_link_error))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(MainActivity.this, ConnectionActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                    return;
                }
                Intent speedIntent = new Intent(this, SpeedActivity.class);
                startActivity(speedIntent);
                break;
            case R.id.play_bottom_imageView:
                if (mBluzManager == null) {
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.no_link_error))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(MainActivity.this, ConnectionActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                    return;
                }
                // An existing player toggles between pause and resume. With no player yet, PlayNew
                // loads the song at play_id.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        playMusic(MusicPlayState.MusicPlayStatePause);
                    } else {
                        playMusic(MusicPlayState.MusicPlayStatePlaying);
                    }
                } else {
                    playMusic(MusicPlayState.MusicPlayStatePlayNew);
                }
                break;
            case R.id.off_bottom_imageView:
                if (mBluzManager == null) {
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.no_link_error))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(MainActivity.this, ConnectionActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                    return;
                }

                // The flag is flipped before anything is sent, and the label changes at once. A
                // later light reply may overwrite both.
                isOpenLight = !isOpenLight;
                if (isOpenLight) {
                    // On and off use the same key.
                    int id = BluzManager.buildKey(4, 131);
                    // In mode 81 the color argument is 0 and the mode is left as 81, which the
                    // reply code still reads as on.
                    if (colorModel == 81) {
                        mBluzManager.sendCustomCommand(id, 0, 81, new byte[0]);
                    } else {
                        // Any other mode is switched to 0x50 (80). In that mode the light reply
                        // counts a color of 0 as off.
                        colorModel = 0x50;
                        int r = Color.red(checkColor);
                        int g = Color.green(checkColor);
                        int b = Color.blue(checkColor);
                        // An all-zero stored color is replaced by a fixed nonzero value. Otherwise
                        // mode 80 with color 0 would be read back as off.
                        if (r == 0 && g == 0 && b == 0) {
                            mBluzManager.sendCustomCommand(id, 16777215, colorModel, new byte[0]);
                        } else {
                            // Packs the stored color with red in the high byte, then blue, then
                            // green in the low byte; e.g. r=0x12, g=0x34, b=0x56 gives 0x125634.
                            // The light reply in createBluzManager unpacks in the same order, so
                            // the two must change together.
                            int rgb = (r << 16) + (b << 8) + g;
                            mBluzManager.sendCustomCommand(id, rgb, colorModel, new byte[0]);
                        }
                    }
                    switchTextView.setText("ON");
                } else {
                    int id = BluzManager.buildKey(4, 131);
                    // 0x50 is 80, so sending color 0 in this mode is read back as off by the light
                    // reply in createBluzManager.
                    mBluzManager.sendCustomCommand(id, 0, 0x50, new byte[0]);
                    switchTextView.setText("OFF");
                }

                break;
        }
    }

    /**
     * 调音窗口
     */
    private void showSoundPopWind() {

        // Without a connected speaker, a toast replaces the popup.
        if (mBluzManager == null) {
            Toast.makeText(this, R.string.no_link_error, Toast.LENGTH_SHORT).show();
            return;
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.sound_pop_windows, null);

        SeekBar soundSeekBar = contentView.findViewById(R.id.pop_sound_seekbar);
        final TextView soundText = contentView.findViewById(R.id.current_sound_text);
        // 31 is the top of the range the seek bar allows; Volume is shown with two digits, for
        // example 7 as "07".
        soundSeekBar.setMax(31);
        soundText.setText(getString(R.string.main_sound) +
                String.format("%02d", Volume));
        // Starts at the last volume the device reported.
        soundSeekBar.setProgress(Volume);
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the text here. Programmatic updates from onVolumeChanged
                // set the text themselves.
                if (fromUser) {
                    soundText.setText(getString(R.string.main_sound) +
                            String.format("%02d", progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent once, when the drag ends, not on every step. The speaker then
                // reports back through onVolumeChanged, which updates Volume. The null check
                // covers a disconnect while the popup is open.
                if (mBluzManager != null) {
                    mBluzManager.setVolume(seekBar.getProgress());
                }
            }
        });

        //设置Dialogplus
        dialogPlus = DialogPlus.newDialog(MainActivity.this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(contentView))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {
                    // Clicks inside the popup need no handling; the seek bar listener does the
                    // work.
                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                    }
                })
                .create();
        // The popup is stored in dialogPlus before showing, so onVolumeChanged can find it open.
        dialogPlus.show();
    }

    /**
     * 清空硬件资源
     */
    private void releaseManager() {
        // The UI listener is cleared before release, so no volume or mode callback reaches this
        // screen afterwards. Setting the field to null makes every control treat the speaker as
        // disconnected, and a second call does nothing.
        if (mBluzManager != null) {
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
        }
    }

    /**
     * 设备不支持时的提示框
     */
    private void showNotSupportedDialog() {
        // Shown when no connector could be created; confirming it ends the process.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert_text));
        builder.setMessage(getString(R.string.alert_content));
        builder.setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        builder.create().show();
    }

    /**
     * 退出此界面
     */
    private long exitTime = 0;
    /**
     * A second back press within 2000 ms exits. Example: a press at 10000 ms shows the toast and
     * stores 10000; a press at 11500 ms (1500 apart) exits; a press at 12500 ms would show the
     * toast again and store 12500. The menu key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this, getString(R.string.exit_text), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                releaseManager();
                releaseDevice();
                mAudioManager.unregisterMediaButtonEventReceiver(mBluetoothBoxControl);
                System.exit(0);
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 警惕监听蓝牙状态
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Only a change to STATE_OFF is acted on, and it is passed on as a BusMessage for other
        // screens.
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothClose));
                }
            }
        }
    };

    /**
     * 初始化硬件资源
     */
    public IBluzDevice getBluzConnector() {
        // Creates the connector on first use and returns the same instance after that, until
        // releaseDevice clears it.
        if (mBluzConnector == null) {
            mBluzConnector = BluzDeviceFactory.getDevice(this);
        }
        return mBluzConnector;
    }

    // *****************************************************************************
    // * Bluz connection
    // *****************************************************************************

    /**
     * 连接硬件回调
     */
    private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {

        // The entry lookup compares addresses, so a device seen before is not added twice. Manager
        // creation runs before BluetoothConnected is posted.
        @Override
        public void onConnected(BluetoothDevice device) {

            // Check if a device entry is already available
            DeviceEntry entry = null;
            for (DeviceEntry deviceEntry : mDeviceEntries) {
                if (deviceEntry.device.getAddress().equals(device.getAddress())) {
                    entry = deviceEntry;
                    break;
                }
            }

            if (entry == null) {
                entry = new DeviceEntry(device, 11);
                mDeviceEntries.add(entry);
            }

            // Create the manager
            createBluzManager(device.getName());

            //更新UI显示
            EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothConnected));

        }

        // The manager goes away with the link, so every speaker control reports "not connected"
        // until the next onConnected. Local playback is paused too.
        @Override
        public void onDisconnected(BluetoothDevice device) {
            // Destroy the manager
            releaseManager();

            EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothDisConnection));


            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playMusic(MusicPlayState.MusicPlayStatePause);
            }
        }
    };

    /**
     *硬件接口回调处理
     */
    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {

        // Discovery callbacks need no handling on this screen.
        @Override
        public void onDiscoveryStarted() {


        }

        @Override
        public void onDiscoveryFinished() {

        }

        @Override
        public void onFound(BluetoothDevice device) {


        }

        // Only state 1 triggers a retry, for up to five retries in total, counted by
        // mConnectRetryTimes.
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            // Retry the connection a limited number of times
            if (state == 1 && mConnectRetryTimes < MAX_RETRY_TIMES) {
                mBluzConnector.retry(device);
                mConnectRetryTimes++;
            }
        }
    };


    /**
     * 采用硬件key来控制音箱
     * @param deviceName
     */
    private void createBluzManager(String deviceName) {
        // onReady runs once the manager is usable. It sets the device clock and foreground flag,
        // installs both listeners and then asks for the light state. The listeners go in before
        // the query is sent, so the reply is not missed.
        mBluzManager = new BluzManager(this, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {

                mBluzManager.setSystemTime();
                mBluzManager.setForeground(true);

                mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {

                    @Override
                    public void onVolumeChanged(int volume, boolean fromUser) {
                        // Updates the main label, the shared Volume and, if it is open, the popup.
                        volumeValueTxt.setText(String.format("%02d", volume));
                        Volume = volume;
                        if (dialogPlus != null && dialogPlus.isShowing()) {
                            SeekBar soundSeekBar = (SeekBar) dialogPlus.findViewById(R.id.pop_sound_seekbar);
                            TextView soundText = (TextView) dialogPlus.findViewById(R.id.current_sound_text);
                            soundText.setText(getString(R.string.main_sound)+String.format("%02d", Volume));
                            soundSeekBar.setProgress(Volume);
                        }

                        // Other screens learn the new volume through EventBus rather than reading
                        // Volume.
                        EventBus.getDefault().post(new BusMessage(BusMessage.OnVolumeChanged, volume));

                    }

                    @Override
                    public void onModeChanged(int mode) {
                        // Stored for other screens and also posted to them.
                        CurrMode = mode;

                        EventBus.getDefault().post(new BusMessage(BusMessage.OnModeChanged, mode));

                    }

                    @Override
                    public void onEQChanged(int eq) {

                    }

                    @Override
                    public void onBatteryChanged(int battery, boolean charger) {

                    }
                });

                mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {

                    @Override
                    public void onReady(int id, int message, int param, byte[] data) {
                        // Clears the bits 0x4100 from the reply key to get the command number; for
                        // example 0x4182 gives 0x82, which is 130.
                        int op = id & ~0x4100;
                        if (op == 130) {
                            // Only the low byte of param is the mode; for example 0x151 gives
                            // 0x51, which is 81.
                            colorModel = param & 0xff;
                            // Unpacks red from bits 16-23, blue from bits 8-15 and green from bits
                            // 0-7, the same layout that the light switch sends; e.g. 0x125634
                            // gives r=0x12, g=0x34, b=0x56.
                            checkColor = Color.rgb(message >> 16 & 0xff, message & 0xff, message >> 8 & 0xff);
                            // The light counts as on in mode 80 with a nonzero color, or in mode
                            // 81 with any color. Everything else counts as off, including the mode
                            // 0x50 (80) with color 0 that the light switch sends for OFF.
                            if ((colorModel == 80 && message != 0) || colorModel == 81) {
                                isOpenLight = true;
                                switchTextView.setText("ON");
                            } else {
                                isOpenLight = false;
                                switchTextView.setText("OFF");
                            }
                        }
                    }
                });


                // Asks the speaker for its light state. The answer arrives in the custom-command
                // listener above as command 130.
                int id = BluzManager.buildKey(3, 130);
                mBluzManager.sendCustomCommand(id, 0, 0, new byte[0]);

            }
        });
    }

    /**
     *  权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // The storage request also asked for coarse location, but only the first result, storage,
        // decides whether songs are loaded.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Storage was granted, so the song list is loaded in the background, as in
                // verifyPermissions.
                new Thread() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        getMusicList();
                    }
                }.start();
            } else {
                // On denial, the dialog offers the system settings; no songs are loaded.
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.music_permission_error))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent permissionIntent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(permissionIntent);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text))
                        .show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION && grantResults.length > 0) {
            // A granted location permission needs no action; only a denial is explained.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                // Show explanatory dialog only when location was denied permission
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.permission_error_text))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent permissionIntent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(permissionIntent);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text))
                        .show();
            }
        }


    }

    /**
     * 敏感操作的结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A refusal to enable Bluetooth only shows a hint. After it is enabled, API 23 and later
        // go on to the location check.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode != Activity.RESULT_OK) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.please_open_bluetooth))
                        .positiveText(getString(R.string.ok_text))
                        .show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isGpsEnable()) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_ENABLE_GPS);
                    }
                }
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            // The location settings screen answers no result, so location itself is checked.
            if (!isGpsEnable()) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.android_new_hint))
                        .positiveText(getString(R.string.ok_text))
                        .show();
            } else {
                checkLocationPermission();
            }
        }
    }


    /**
     * 定位服务(GPS或网络)是否开启
     */
    private final boolean isGpsEnable() {
        // Either the GPS or the network provider being on counts as enabled.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps || network;
    }

    /**
     * 释放硬件资源
     */
    private void releaseDevice() {
        // The connection listener is cleared before release, so no callback arrives during
        // teardown. A later getBluzConnector call would then create a new connector.
        if (mBluzConnector != null) {
            mBluzConnector.setOnConnectionListener(null);
            mBluzConnector.release();
            mBluzConnector = null;
        }
    }

    /**
     * 检测权限
     */
    private boolean checkLocationPermission() {
        // A request is made only when the permission is missing and the rationale flag is set,
        // which after an earlier denial is the case. The method returns false only when it made a
        // request.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean permission = true;

        if (permissionCheck != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permission = false;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
        }

        return permission;
    }

    /**
     * 动态申请读取权限
     */
    private void checkPermission() {
        // Without mounted storage, no request is made and the song list stays empty.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * 读取音乐列表信息
     */
    private void getMusicList(){
        // Reads title, duration, artist, size, path and album id of every audio item, then keeps
        // only those that pass the file filter.
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.ARTIST,MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID};
        Cursor musicCursor = musicResolver.query(musicUri, projection, null, null, null);
        // The query can return null, for example when no provider answers. A null result just
        // leaves the list unchanged.
        if (musicCursor == null) {
            Toast.makeText(this,getString(R.string.no_music), Toast.LENGTH_SHORT).show();
            return;
        }

        // A new scan replaces the shared list, so a recreated screen lists no song twice.
        musicList.clear();
        //遍历整个List
        for (int i = 0; i < musicCursor.getCount(); i++) {

            // Each loop pass moves the cursor one row, starting from before the first row, so row
            // i is read on pass i.
            musicCursor.moveToNext();
            String musicName = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            String musicArtist = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));

            //单位是毫秒
            long musicDuration = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            long musicSize = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));

            //音乐实际路径
            String musicPath = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            long musicAlbum = musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));

            // Entries whose file is no longer at the stored path are skipped.
            File mFile = new File(musicPath);

            // Integer division rounds down, so size / 1024 / 1024 must reach 2. For example,
            // 2097152 bytes gives 2 and is kept, while 2000000 bytes gives 1 and is dropped.
            if (mFile.exists() && musicSize / 1024 / 1024 > 1) {   //至少2M的文件
                MusicData musicData = new MusicData();
                musicData.setMusicName(musicName);
                musicData.setMusicArtist(musicArtist);
                musicData.setFilePath(musicPath);
                musicData.setMusicDuration(musicDuration);
                musicData.setAlbumID(musicAlbum);
                musicList.add(musicData);
            }
        }

        // Closed after the loop; the cursor is not needed once the rows are copied into musicList.
        musicCursor.close();

    }

    /*
    * Listen for music status and switch according to different status
     */

    public interface MusicChangeListener{
        /**
         * playMusic calls the first method after a pause or resume and the second when a new song
         * has been prepared.
         */
        void musicPlayStateChangeListener();
        void musicPlayChangeListener(MusicData musicData);
    }

    /**
     * Static, so a single listener serves all screens. Setting a new one replaces the old, and
     * null means none.
     */
    private static  MusicChangeListener mMusicChangeListener;

    public static void setMusicChangeListener(MusicChangeListener musicChangeListener){
        mMusicChangeListener = musicChangeListener;
    }

    /**
     * 处理控制过程的信息
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(MusicPlayMessage message) {
        // Message codes map to playback states; codes not listed are ignored.
        switch (message.getMessageCode()) {
            case 4:
                playMusic(MusicPlayState.MusicPlayStatePlayNew);
                break;
            case 0:
                playMusic(MusicPlayState.MusicPlayStatePlaying);
                break;
            case 1:
                playMusic(MusicPlayState.MusicPlayStatePause);
                break;
            case 2:
                playMusic(MusicPlayState.MusicPlayStateNext);
                break;
            case 3:
                playMusic(MusicPlayState.MusicPlayStatePrevious);
                break;
        }
    }

    /**
     * onCreate makes both registrations, so each is removed here.
     */
    @Override
    protected void onDestroy() {
        // This undoes the receiver and EventBus registrations made in onCreate.
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);

    }

    @Override
    protected void onResume() {
        // Other screens can change the static light flag, so the label is refreshed whenever this
        // screen returns.
        super.onResume();
        if (isOpenLight) {
            switchTextView.setText("ON");
        } else {
            switchTextView.setText("OFF");
        }
    }

    /**
     * 播放音乐
     *
     */

    public synchronized void playMusic(MusicPlayState playState) {

        if (musicList.size() == 0) {
            return;
        }

        switch (playState) {
            case MusicPlayStatePlaying: {  //Play

                // The first Play with no song chosen picks an index and falls through to loading,
                // instead of resuming a player that does not exist.
                if (play_id == -1) {

                    if ( musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
                        play_id = new Random().nextInt(musicList.size());
                    } else {
                        play_id = 0;
                    }

                    break;
                }

                // Resume only if a player exists and is paused; the button and the listener are
                // updated only then.
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();

                    Drawable stop = getResources().getDrawable(R.drawable.home_stop);
                    stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
                    playBottomImageView.setCompoundDrawables(null, stop, null, null);
                    playBottomImageView.setText("Pause");

                    if(mMusicChangeListener != null){
                        mMusicChangeListener.musicPlayStateChangeListener();
                    }
                }

                return;
            }
            case MusicPlayStatePause: {   //暂停

                // Pause acts only on a playing player, so a second pause request is ignored.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();

                    Drawable play = getResources().getDrawable(R.drawable.home_play);
                    play.setBounds(0, 0, play.getMinimumWidth(), play.getMinimumHeight());
                    playBottomImageView.setCompoundDrawables(null, play, null, null);
                    playBottomImageView.setText("Play");

                    if(mMusicChangeListener != null){
                        mMusicChangeListener.musicPlayStateChangeListener();
                    }
                }

                return;
            }
            case MusicPlayStatePrevious:{ //上一曲

                // With nothing played yet, Previous starts at the same index as Play would.
                if (play_id == -1) {

                    if ( musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
                        play_id = new Random().nextInt(musicList.size());
                    } else {
                        play_id = 0;
                    }

                    break;
                }

                // In Single mode neither branch runs, so the current song is reloaded from its
                // start.
                if ( musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {  //Shuffle
                    play_id = new Random().nextInt(musicList.size());
                } else if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicList) {
                    play_id = play_id - 1;
                }

                break ;
            }
            case MusicPlayStateNext:{  //Next

                // With nothing played yet, Next starts at the same index as Play would.
                if (play_id == -1) {

                    if ( musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {
                        play_id = new Random().nextInt(musicList.size());
                    } else {
                        play_id = 0;
                    }

                    break;
                }

                if ( musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {  //Shuffle
                    play_id = new Random().nextInt(musicList.size());
                } else if (musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicList) {
                    play_id = play_id + 1;
                }

                break;
            }
        }

        // Wraps the index. With three songs in list mode, Next from 2 gives 3, which becomes 0,
        // and Previous from 0 gives -1, which becomes 2. PlayNew while play_id is still -1
        // therefore loads the last song in list mode.
        if (play_id > musicList.size() - 1) {

            if ( musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {  //Shuffle
                play_id = new Random().nextInt(musicList.size());
            } else {
                play_id = 0;
            }

        } else if (play_id < 0) {
            if ( musicPlatCyclic == MusicPlatCyclicEnum.MusicPlayCyclicRandom) {  //Shuffle
                play_id = new Random().nextInt(musicList.size());
            } else {
                play_id = musicList.size() - 1;
            }
        }

        // stop and reset return the existing player to its idle state, so a new data source can be
        // set.
        if (mMediaPlayer != null) {

            mMediaPlayer.stop();
            mMediaPlayer.reset();

        } else {
            mMediaPlayer = new MediaPlayer();
        }

        final MusicData music = musicList.get(play_id);
        String musicPath = music.getFilePath();
        Uri musicUri = Uri.parse(musicPath);

        // Plays on the music stream, the one the volume keys usually control during playback.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mMediaPlayer.setDataSource(getApplicationContext(), musicUri);

            // The start of playback, the button update and the completion and error handlers are
            // all set up once the song is prepared.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    if(mMusicChangeListener != null){
                        mMusicChangeListener.musicPlayChangeListener(music);
                    }

                    mMediaPlayer.start();

                    Drawable stop = getResources().getDrawable(R.drawable.home_stop);
                    stop.setBounds(0, 0, stop.getMinimumWidth(), stop.getMinimumHeight());
                    playBottomImageView.setCompoundDrawables(null, stop, null, null);
                    playBottomImageView.setText("Pause");

                    if(mMusicChangeListener != null){
                        mMusicChangeListener.musicPlayChangeListener(music);
                    }

                    // The end of a song moves on through Next, so list mode advances and Single
                    // mode replays the same song.
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playMusic(MusicPlayState.MusicPlayStateNext);
                        }
                    });
                    // A playback error also moves on to the next song.
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            playMusic(MusicPlayState.MusicPlayStateNext);
                            return false;
                        }
                    });
                }
            });


            // prepare blocks until the file is ready. Any exception from the setup is only
            // printed, so nothing plays and the button keeps its previous state.
            mMediaPlayer.prepare();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }
}

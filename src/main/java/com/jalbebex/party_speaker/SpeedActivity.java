/*
 * Sets the device's speed with a wheel and a slider that mirror each other, sending each change
 * through MainActivity's shared BluzManager. A handler polls the device every second, and replies
 * update both views unless the user is touching one. The poll and the command listener live from
 * onCreate to onDestroy. Bus messages about Bluetooth loss or closing only arrive between onStart
 * and onStop.
 */
package com.jalbebex.party_speaker;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeedActivity extends BaseActivity {

    @BindView(R.id.speed_wheelView)
    SpeedView speedWheelView;
    @BindView(R.id.speed_sliderView)
    SpeedSliderView speedSliderView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed);
        ButterKnife.bind(this);

        speedWheelView.setSpeedValueChangeListener(new SpeedView.onSpeedValueChangeListener() {
            @Override
            public void speedValueChange(int speed) {
                // Updating the other view keeps both showing the same value. The speed is sent
                // with 99 added and OR'ed with 0x1000000, so 1 becomes 100 and then 0x1000064.
                speedSliderView.setCurrSpeed(speed);

                int key = BluzManager.buildKey(4, 131);
                MainActivity.mBluzManager.sendCustomCommand(key, 0, 0x1000000 | (speed + 99), new byte[0]);
            }
        });
        speedSliderView.setSpeedValueChangeListener(new SpeedSliderView.onSpeedValueChangeListener() {
            @Override
            public void speedValueChange(int speed) {
                speedWheelView.setCurrSpeed(speed);

                int key = BluzManager.buildKey(4, 131);
                MainActivity.mBluzManager.sendCustomCommand(key, 0, 0x1000000 | (speed + 99), new byte[0]);
            }
        });

        MainActivity.mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
            @Override
            public void onReady(int command, int param1, int param2, byte[] data) {
                // Replies are matched by clearing the 0x4100 bits and comparing with 131, so
                // 0x4183 matches. While either view is touched the device value is skipped, so a
                // reply does not jump the control under the user's finger. Otherwise a param2 low
                // byte of 100 gives speed 1.
                if ((command & ~0x4100) == 131) {
                    if ( !speedSliderView.isTouch && !speedWheelView.isTouch) {
                        // The device reports the speed offset by 99
                        int speed = (param2 & 0xff) - 99;
                        speedSliderView.setCurrSpeed(speed);
                        speedWheelView.setCurrSpeed(speed);
                    }
                }
            }
        });
        // The first query goes out at once, and each run queues the next.
        handler.post(runnable);
    }

    /**
     * The handler is created with the activity on the main thread, so the polls and the view
     * updates they trigger run there.
     */
    private Handler handler = new Handler();
    // Queries the device's current speed once a second
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Disconnected while this screen was stopped, it missed 1001: it closes as 1001 would.
            if (MainActivity.mBluzManager == null) {
                finish();
                return;
            }
            int key = BluzManager.buildKey(3, 131);
            MainActivity.mBluzManager.sendCustomCommand(key, 0, 0, new byte[0]);
            handler.postDelayed(runnable, 1000);
        }
    };

    @OnClick(R.id.back_imageView)
    public void onViewClicked() {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poll stops here rather than in onStop, so querying goes on while the screen is
        // hidden but not destroyed.
        handler.removeCallbacks(runnable);
        // The shared manager would otherwise keep this screen through its listener.
        if (MainActivity.mBluzManager != null) {
            MainActivity.mBluzManager.setOnCustomCommandListener(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage message) {
        if (message.getMessageCode() == BusMessage.BluetoothDisConnection) {
            finish();
        } else if (message.getMessageCode() == BusMessage.BluetoothClose) {
            finish();
        }
    }

}

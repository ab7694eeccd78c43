/*
 * Lets the user pick a light color with a color wheel, a brightness seek bar or seven preset
 * buttons, and sends it to the device as a custom command through the shared
 * MainActivity.mBluzManager. The last chosen color lives in the static MainActivity.checkColor,
 * which every send reads. Wheel and bar changes are throttled: sendRunnable re-posts itself every
 * 800 ms, and a change either sends at once when canSend is set or sets isRetention so the next
 * tick sends the latest color. On create the screen registers a custom-command listener and sends
 * a request; replies update the pickers and the hand/automatic icons. onStart and onStop pair the
 * bus registration, and onDestroy stops the timer and drops the listener.
 */
package com.jalbebex.party_speaker;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightActivity extends BaseActivity {

    /**
     * True once a timer tick finds nothing pending, and cleared by each send. While it is false,
     * color changes only set isRetention instead of sending.
     */
    private boolean canSend;
    /**
     * Set when a change arrives while sending is blocked, and cleared by the next tick after it
     * sends. A preset button sends directly without clearing it, so a flag already set still
     * causes one more send on the next tick.
     */
    private boolean isRetention;
    /**
     * The no-argument Handler uses the looper of the thread that builds the activity, so the ticks
     * run on that thread.
     */
    private Handler sendHandle = new Handler();
    // Throttles light commands: changes made between ticks are sent once on the next tick
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: a send at t=0 clears canSend, wheel moves at t=100 and t=300 only set
            // isRetention, and the tick at t=800 sends the latest color once. If the tick at
            // t=1600 finds nothing pending, it sets canSend, so the next change goes out at once.
            if (isRetention) {
                sendLightValue();
                isRetention = false;
            }else {
                canSend = true;
            }
            // Re-posts unconditionally, so the timer runs until onDestroy removes it.
            sendHandle.postDelayed(sendRunnable,800);
        }
    };


    @BindView(R.id.color_picker_view)
    ColorPicker colorPickerView;
    @BindView(R.id.color_seekBar)
    ColorSeekBar colorSeekBar;
    @BindView(R.id.hand_control_imageView)
    ImageView handControlImageView;
    @BindView(R.id.automatic_control_imageView)
    ImageView automaticControlImageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light);
        ButterKnife.bind(this);
        // Mirrors a wheel change into the shared color and the seek bar, then sends now or defers
        // it to the next tick.
        colorPickerView.setOnRoundnessWheelColorChangerListener(new ColorPicker.WheelColorChangerListener() {
            @Override
            public void onWheelColorChange(int checkColor) {
                MainActivity.checkColor = checkColor;
                colorSeekBar.setColor(checkColor);
                if (canSend) {
                    sendLightValue();
                }else {
                    isRetention = true;
                }
            }
        });

        colorSeekBar.setOnSeekBarValueChangeListener(new ColorSeekBar.OnSeekBarValueChangeListener() {
            @Override
            public void onValueChange(int checkColor, float value) {
                MainActivity.checkColor = checkColor;
                // Passes the bar position back to the wheel so both widgets show the same color.
                colorPickerView.setColorHSVToV(value);
                if (canSend) {
                    sendLightValue();
                }else {
                    isRetention = true;
                }
            }
        });

        // Without a manager there is no listener and no request; the timer still runs, but
        // sendLightValue sends nothing.
        if (null != MainActivity.mBluzManager) {
            MainActivity.mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
                @Override
                public void onReady(int key, int value, int extra, byte[] bytes) {
                    // Clearing bits 0x4000 and 0x0100 before comparing makes keys 0x82, 0x182,
                    // 0x4082 and 0x4182 all match.
                    if((key & ~0x4100) == 0x82)
                    {
                        // Mode 0x50 is the one sent for hand control; any other mode, such as the
                        // 0x51 sent by the automatic button, shows the automatic icons and leaves
                        // the pickers unchanged.
                        if ((extra & 0xff) == 0x50){
                            // The value packs red in bits 16–23, blue in 8–15 and green in 0–7,
                            // the same order used when sending. For example, 0xFF8040 gives red
                            // 0xFF, green 0x40 and blue 0x80.
                            int color = Color.rgb(((value>>16 )& 0xff),(value & 0xff), ((value>>8) & 0xff));
                            colorPickerView.setColor(color);
                            colorSeekBar.setColor(color);
                            handControlImageView.setImageResource(R.drawable.light_hand_control);
                            automaticControlImageView.setImageResource(R.drawable.light_automatic);
                        }else {
                            handControlImageView.setImageResource(R.drawable.light_black_hand);
                            automaticControlImageView.setImageResource(R.drawable.light_white_automatic);
                        }
                    }
                }
            });

            // The listener is set before this request, so it is already in place when the reply
            // arrives.
            int key = BluzManager.buildKey(3, 0x82);
            MainActivity.mBluzManager.sendCustomCommand(key,0,0,new byte[0]);
        }

        // The first tick runs right after onCreate. Until then canSend is false and changes are
        // only marked as pending.
        sendHandle.post(sendRunnable);
    }

    /**
     * Sends MainActivity.checkColor in mode 0x50 and switches the icons to hand control. Does
     * nothing without a manager. Changes after a send wait for the next tick.
     */
    private void sendLightValue(){
        // Cleared even when no manager exists, so sending still waits for the next tick.
        canSend = false;
        if (null != MainActivity.mBluzManager) {
            MainActivity.colorModel = 0x50;
            MainActivity.isOpenLight = true;
            int key = BluzManager.buildKey(4, 0x83);
            // Alpha is dropped and the channels are packed as R, B, G. For example, red 0x10,
            // green 0x20 and blue 0x30 give 0x103020.
            int value = (Color.red(MainActivity.checkColor)<<16) + (Color.blue(MainActivity.checkColor)<<8) + Color.green(MainActivity.checkColor);
            MainActivity.mBluzManager.sendCustomCommand(key,value,0x50,new byte[0]);
            handControlImageView.setImageResource(R.drawable.light_hand_control);
            automaticControlImageView.setImageResource(R.drawable.light_automatic);
        }
    }

    @OnClick({R.id.back_imageView, R.id.more_imageView, R.id.button_01, R.id.button_02, R.id.button_03, R.id.button_04, R.id.button_05, R.id.button_06, R.id.button_07, R.id.hand_control_imageView, R.id.automatic_control_imageView})
    public void onViewClicked(View view) {
        // With no manager every click is ignored, including back.
        if (null == MainActivity.mBluzManager) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.more_imageView:
                break;
            case R.id.button_01:
                // Preset buttons update both widgets and send at once, bypassing the wait for a
                // tick.
                MainActivity.checkColor = getResources().getColor(R.color.red);
                colorSeekBar.setColor(MainActivity.checkColor);
                colorPickerView.setColor(MainActivity.checkColor);
                sendLightValue();
                break;
            case R.id.button_02:
                MainActivity.checkColor = getResources().getColor(R.color.orange);
                colorSeekBar.setColor(MainActivity.checkColor);
                colorPickerView.setColor(MainActivity.checkColor);
                sendLightValue();
                break;
            case R.id.button_03:
                MainActivity.checkColor = getResources().getColor(R.color.yellow);
                colorSeekBar.setColor(MainActivity.checkColor);
                colorPickerView.setColor(MainActivity.checkColor);
                sendLightValue();
                break;
            case R.id.button_04:
                MainActivity.checkColor = getResources().getColor(R.color.green);
                colorSeekBar.setColor(MainActivity.checkColor);
                colorPickerView.setColor(MainActivity.checkColor);
                sendLightValue();
                break;
            case R.id.button_05:
                MainActivity.checkColor = getResources().getColor(R.color.cyan);
                colorSeekBar.setColor(MainActivity.checkColor);
                colorPickerView.setColor(MainActivity.checkColor);
                sendLightValue();
                break;
            case R.id.button_06:
                MainActivity.checkColor = getResources().getColor(R.color.blue);
                colorSeekBar.setColor(MainActivity.checkColor);
                colorPickerView.setColor(MainActivity.checkColor);
                sendLightValue();
                break;
            case R.id.button_07:
                MainActivity.checkColor = getResources().getColor(R.color.purple);
                colorSeekBar.setColor(MainActivity.checkColor);
                colorPickerView.setColor(MainActivity.checkColor);
                sendLightValue();
                break;
            case R.id.hand_control_imageView:
                MainActivity.isOpenLight = true;
                MainActivity.colorModel = 0x50;
                int key = BluzManager.buildKey(4, 0x83);
                int red = Color.red(MainActivity.checkColor);
                int green = Color.green(MainActivity.checkColor);
                int blue = Color.blue(MainActivity.checkColor);
                // All-black would send a value of 0, so it becomes 0xFF0000 (pure red).
                // MainActivity.checkColor itself is left unchanged.
                if (red == 0 && green ==0 && blue == 0) {
                    red = 0xff;
                }
                int value = (red<<16) + (blue<<8) + (green);
                MainActivity.mBluzManager.sendCustomCommand(key,value,0x50,new byte[0]);
                handControlImageView.setImageResource(R.drawable.light_hand_control);
                automaticControlImageView.setImageResource(R.drawable.light_automatic);
                break;
            case R.id.automatic_control_imageView:
                MainActivity.isOpenLight = true;
                MainActivity.colorModel = 0x51;
                int key1 = BluzManager.buildKey(4, 0x83);
                // Automatic mode sends value 0 with mode 0x51 and leaves the chosen color as it
                // is.
                MainActivity.mBluzManager.sendCustomCommand(key1,0,0x51,new byte[0]);
                handControlImageView.setImageResource(R.drawable.light_black_hand);
                automaticControlImageView.setImageResource(R.drawable.light_white_automatic);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so disconnect messages posted while the
        // screen is stopped do not reach it.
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
        // Stops the self-re-posting tick; without this it would keep running after the screen is
        // gone.
        sendHandle.removeCallbacks(sendRunnable);
        // The shared manager would otherwise keep this screen through its listener.
        if (MainActivity.mBluzManager != null) {
            MainActivity.mBluzManager.setOnCustomCommandListener(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage){
        // Both Bluetooth disconnection and Bluetooth close end this screen.
        if (busMessage.getMessageCode() == BusMessage.BluetoothDisConnection){
            finish();
        }else if (busMessage.getMessageCode() == BusMessage.BluetoothClose){
            finish();
        }
    }
}

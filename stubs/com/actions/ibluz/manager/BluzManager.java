/*
 * Stand-in for the speaker chip maker's SDK (com.actions.ibluz), which no registry serves. Written
 * from the app's calls only.
 */
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.IBluzDevice;

/**
 * The speaker at the other end of a connection. It keeps the speaker's state (volume, light colour
 * and mode, speed) and answers from it. Callbacks are posted to the main thread.
 *
 * Keys: buildKey(type, op) = type << 12 | op, with op in 0-0xff. Type 4 sets a value, type 3 asks
 * for one; the answer's key is 0x4100 | op.
 * - set op 131, arg2 with 0x1000000: speed byte (arg2 & 0xff, the speed plus 99)
 * - set op 131 otherwise: light colour (arg1) and mode (arg2)
 * - ask op 130: light, answered as (colour, mode)
 * - ask op 131: speed, answered as (0, 0x1000000 | speed byte)
 * A new speaker starts at volume 16, colour 0, mode 0 and speed byte 99 (speed 0).
 */
public class BluzManager {
    private static final int TYPE_ASK = 3;
    private static final int TYPE_SET = 4;
    private static final int ANSWER = 0x4100;
    private static final int SPEED_FLAG = 0x1000000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluzManagerData.OnManagerReadyListener mReadyListener;
    private BluzManagerData.OnGlobalUIChangedListener mUIListener;
    private BluzManagerData.OnCustomCommandListener mCommandListener;

    private int mVolume = 16;
    private int mLightColor;
    private int mLightMode;
    private int mSpeed = 99;

    /**
     * Calls onReady once this constructor has returned, so the caller can store the manager
     * first.
     */
    public BluzManager(Context context, IBluzDevice device, BluzManagerData.OnManagerReadyListener listener) {
        mReadyListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReadyListener != null) {
                    mReadyListener.onReady();
                }
            }
        });
    }

    public static int buildKey(int type, int op) {
        return (type << 12) | (op & 0xff);
    }

    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        int type = key >> 12;
        int op = key & 0xff;
        if (type == TYPE_SET && op == 131) {
            if ((arg2 & SPEED_FLAG) != 0) {
                mSpeed = arg2 & 0xff;
            } else {
                mLightColor = arg1;
                mLightMode = arg2;
            }
        } else if (type == TYPE_ASK && op == 130) {
            answer(op, mLightColor, mLightMode);
        } else if (type == TYPE_ASK && op == 131) {
            answer(op, 0, SPEED_FLAG | mSpeed);
        }
    }

    /**
     * Posts the answer with the values as they are now.
     */
    private void answer(final int op, final int arg1, final int arg2) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCommandListener != null) {
                    mCommandListener.onReady(ANSWER | op, arg1, arg2, new byte[0]);
                }
            }
        });
    }

    public void setVolume(int volume) {
        mVolume = volume;
        reportVolume();
    }

    /**
     * A real speaker would take the host's clock; the stand-in has no clock to set.
     */
    public void setSystemTime() {
    }

    /**
     * A real speaker would learn whether the app is in front; the stand-in has no use for it.
     */
    public void setForeground(boolean foreground) {
    }

    /**
     * A new listener is told the current volume.
     */
    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        mUIListener = listener;
        if (listener != null) {
            reportVolume();
        }
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        mCommandListener = listener;
    }

    public void release() {
        mReadyListener = null;
        mUIListener = null;
        mCommandListener = null;
    }

    private void reportVolume() {
        final int volume = mVolume;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUIListener != null) {
                    mUIListener.onVolumeChanged(volume, false);
                }
            }
        });
    }
}

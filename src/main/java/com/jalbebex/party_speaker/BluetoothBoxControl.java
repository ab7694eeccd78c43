package com.jalbebex.party_speaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Media-button receiver registered by MainActivity. It turns the speaker's or a headset's buttons
 * into the same MusicPlayMessage codes the screens post, which MainActivity turns into playMusic.
 */
public class BluetoothBoxControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A press arrives as a DOWN and an UP; only the first DOWN acts, so one press is one
        // command (UP and the repeats of a held key are ignored).
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                post(MusicPlayMessage.MusicPlayStatePlaying);
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                post(MusicPlayMessage.MusicPlayStatePause);
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // Toggles as MusicActivity's play button does; with no player yet a new track
                // starts.
                if (MainActivity.mMediaPlayer != null) {
                    if (MainActivity.mMediaPlayer.isPlaying()) {
                        post(MusicPlayMessage.MusicPlayStatePause);
                    } else {
                        post(MusicPlayMessage.MusicPlayStatePlaying);
                    }
                } else {
                    post(MusicPlayMessage.MusicPlayStatePlayNew);
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                post(MusicPlayMessage.MusicPlayStateNext);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // MainActivity maps code 3 to the previous track; MusicPlayMessage has no constant
                // for it.
                post(3);
                break;
        }
    }

    private void post(int code) {
        EventBus.getDefault().post(new MusicPlayMessage(code));
    }
}

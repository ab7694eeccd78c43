/*
 * Shows MainActivity's shared track list with the current track's name, length, album art and a
 * progress bar. Taps are turned into MusicPlayMessage requests posted on the default EventBus, and
 * the player itself is not driven from here. MainActivity's static musicList, play_id and
 * mMediaPlayer are read directly. Track and play-state changes come back through a listener
 * installed in onStart and removed in onStop, and Bluetooth loss or a mode change closes the
 * screen.
 */
package com.jalbebex.party_speaker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicActivity extends BaseActivity {

    @BindView(R.id.im_pic)
    ImageView imPic;
    @BindView(R.id.list_music_name)
    TextView listMusicName;
    @BindView(R.id.list_music_time)
    TextView listMusicTime;
    @BindView(R.id.music_listView)
    ListView musicListView;
    @BindView(R.id.music_play_button)
    ImageView musicPlayButton;
    @BindView(R.id.song_progress_normal)
    ProgressBar mProgress;
    /**
     * Animated wrapper around MusicListAdapter. The listener calls notifyDataSetChanged on it so
     * the rows redraw and the playing highlight follows play_id.
     */
    private ScaleInAnimationAdapter musicListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        ButterKnife.bind(this);

        // The adapter keeps this same MainActivity.musicList reference, so row positions and the
        // header below agree with play_id.
        MusicListAdapter adapter = new MusicListAdapter(MainActivity.musicList);
        musicListAdapter = new ScaleInAnimationAdapter(adapter);
        musicListAdapter.setAbsListView(musicListView);
        musicListView.setAdapter(musicListAdapter);
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row toggles pause and play when a player exists, and starts
                // the track fresh when none exists yet. Any other row becomes play_id before
                // PlayNew is posted, so the index is already set when the message goes out.
                if (MainActivity.play_id == position) {
                    if (MainActivity.mMediaPlayer != null) {
                        if (MainActivity.mMediaPlayer.isPlaying()) {
                            EventBus.getDefault().post(new MusicPlayMessage(MusicPlayMessage.MusicPlayStatePause));
                        } else {
                            EventBus.getDefault().post(new MusicPlayMessage(MusicPlayMessage.MusicPlayStatePlaying));
                        }
                    } else {
                        MainActivity.play_id = position;
                        EventBus.getDefault().post(new MusicPlayMessage(MusicPlayMessage.MusicPlayStatePlayNew));
                    }
                } else {
                    MainActivity.play_id = position;
                    EventBus.getDefault().post(new MusicPlayMessage(MusicPlayMessage.MusicPlayStatePlayNew));
                }
            }
        });
        // The header is filled once here, and later updates come through musicChangeListener. With
        // a player it shows the play_id track and sizes the bar to its duration in ms, using the
        // stop icon only while playing. Without a player it previews the first track and leaves
        // the bar's max alone. An empty list leaves the layout defaults.
        if (MainActivity.mMediaPlayer != null) {
            if (MainActivity.mMediaPlayer.isPlaying()) {
                musicPlayButton.setImageResource(R.drawable.player_stop_bg);
            }
            MusicData data = MainActivity.musicList.get(MainActivity.play_id);
            listMusicName.setText(data.getMusicName());
            mProgress.setMax((int)data.getMusicDuration());
            listMusicTime.setText(MusicData.showTime(data.getMusicDuration()));
        } else if (MainActivity.musicList.size() > 0) {
            MusicData data = MainActivity.musicList.get(0);
            listMusicName.setText(data.getMusicName());
            listMusicTime.setText(MusicData.showTime(data.getMusicDuration()));
        }
    }

    /**
     * Progress is the player position in ms, the same unit as the max taken from the duration;
     * 30000 on a 185000 max fills about a sixth. The runnable reposts itself even while paused, so
     * updates resume after play, and only removeCallbacks in onStop ends the chain.
     */
    private Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                int curPos = MainActivity.mMediaPlayer.getCurrentPosition();
                mProgress.setProgress(curPos);
            }
            mProgress.postDelayed(mUpdateProgress, 1000);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Because of this registration and the unregister in onStop, close messages only reach
        // this screen while it is started. The progress chain and the listener follow the same
        // window.
        EventBus.getDefault().register(this);
        mProgress.postDelayed(mUpdateProgress,1000);
        MainActivity.setMusicChangeListener(musicChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        mProgress.removeCallbacks(mUpdateProgress);
        MainActivity.setMusicChangeListener(null);
    }

    private MainActivity.MusicChangeListener musicChangeListener = new MainActivity.MusicChangeListener() {
        @Override
        public void musicPlayChangeListener(MusicData data) {
            // A new track refreshes everything tied to it: the bar max from musicList at play_id,
            // the stop icon for a playing track, the name and length from data, then the album art
            // and the list highlight.
            mProgress.setMax((int)MainActivity.musicList.get(MainActivity.play_id).getMusicDuration());
            musicPlayButton.setImageResource(R.drawable.player_stop_bg);
            listMusicName.setText(data.getMusicName());
            listMusicTime.setText(MusicData.showTime(data.getMusicDuration()));
            // Album art is looked up by album id. The empty-music image shows while loading and
            // when no art exists, and the result is cropped to the dimension resources.
            Picasso.with(MusicActivity.this).load(MusicData.getAlbumArtUri(data.getAlbumID())).error(R.drawable.ic_empty_music).placeholder(R.drawable.ic_empty_music).centerCrop().resizeDimen(R.dimen.music_album_width, R.dimen.music_album_height).into(imPic);
            musicListAdapter.notifyDataSetChanged();
        }

        @Override
        public void musicPlayStateChangeListener() {
            if (MainActivity.mMediaPlayer != null) {
                if (MainActivity.mMediaPlayer.isPlaying()) {
                    musicPlayButton.setImageResource(R.drawable.player_stop_bg);
                } else {
                    musicPlayButton.setImageResource(R.drawable.player_play_bg);
                }
                // Redrawing the rows starts or stops the playing-bar animation on the play_id row.
                musicListAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * ThreadMode.MAIN delivers on the UI thread, so finish runs there whichever thread posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage message) {
        if (message.getMessageCode() == BusMessage.BluetoothDisConnection) {
            finish();
        } else if (message.getMessageCode() == BusMessage.OnModeChanged) {
            finish();
        }
    }

    @OnClick({R.id.music_play_button, R.id.music_next_button,R.id.back_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.music_play_button:
                // Same logic as tapping the selected row, except play_id is not changed. With no
                // player, PlayNew starts the track that play_id already holds.
                if (MainActivity.mMediaPlayer != null) {
                    if (MainActivity.mMediaPlayer.isPlaying()) {
                        EventBus.getDefault().post(new MusicPlayMessage(MusicPlayMessage.MusicPlayStatePause));
                    } else {
                        EventBus.getDefault().post(new MusicPlayMessage(MusicPlayMessage.MusicPlayStatePlaying));
                    }
                } else {
                    EventBus.getDefault().post(new MusicPlayMessage(MusicPlayMessage.MusicPlayStatePlayNew));
                }
                break;
            case R.id.music_next_button:
                EventBus.getDefault().post(new MusicPlayMessage(MusicPlayMessage.MusicPlayStateNext));
                break;
            case R.id.back_imageView:
                finish();
                break;
        }
    }

}

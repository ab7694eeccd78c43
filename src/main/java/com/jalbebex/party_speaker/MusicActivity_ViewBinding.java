/*
 * Connects the activity's annotated fields to views in its layout and routes clicks on the play,
 * next and back views to onViewClicked; unbind undoes both.
 */
package com.jalbebex.party_speaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MusicActivity_ViewBinding implements Unbinder {
  private MusicActivity target;

  private View musicPlayButtonView;
  private View musicNextButtonView;
  private View backImageViewView;

  @UiThread
  public MusicActivity_ViewBinding(MusicActivity target) {
    // The one-argument form searches the window's decor view, so it only finds the views once
    // setContentView has attached the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicActivity_ViewBinding(final MusicActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view has another type, and the
    // quoted text names the field or method in that error.
    target.imPic = Utils.findRequiredViewAsType(source, R.id.im_pic, "field 'imPic'", ImageView.class);
    target.listMusicName = Utils.findRequiredViewAsType(source, R.id.list_music_name, "field 'listMusicName'", TextView.class);
    target.listMusicTime = Utils.findRequiredViewAsType(source, R.id.list_music_time, "field 'listMusicTime'", TextView.class);
    target.musicListView = Utils.findRequiredViewAsType(source, R.id.music_listView, "field 'musicListView'", ListView.class);
    // The play button is both a field and a click source. It is found once, then cast, and the
    // view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.music_play_button, "field 'musicPlayButton' and method 'onViewClicked'");
    target.musicPlayButton = Utils.castView(view, R.id.music_play_button, "field 'musicPlayButton'", ImageView.class);
    musicPlayButtonView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one's frame
    // finishes, so a double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.song_progress_normal, "field 'mProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.music_next_button, "method 'onViewClicked'");
    musicNextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    backImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicActivity target = this.target;
    // Target is cleared first, so a second unbind throws instead of running on fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imPic = null;
    target.listMusicName = null;
    target.listMusicTime = null;
    target.musicListView = null;
    target.musicPlayButton = null;
    target.mProgress = null;

    // Removing the click listeners drops the views' references to the activity, which the
    // anonymous listeners hold through target.
    musicPlayButtonView.setOnClickListener(null);
    musicPlayButtonView = null;
    musicNextButtonView.setOnClickListener(null);
    musicNextButtonView = null;
    backImageViewView.setOnClickListener(null);
    backImageViewView = null;
  }
}

/*
 * Connects MainActivity's layout to three TextView fields and seven clickable views, each of whose
 * clicks is passed to onViewClicked. Each clicked view is stored so that unbind can clear its
 * listener. unbind clears the fields and listeners and throws if it is called twice.
 */
package com.jalbebex.party_speaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * These fields hold, in order: play_bottom_imageView, volume_value_textView,
   * off_bottom_imageView, bluetooth_imageView, music_imageView, led_imageView and speed_imageView.
   */
  private View view2131165351;

  private View view2131165416;

  private View view2131165349;

  private View view2131165233;

  private View view2131165333;

  private View view2131165299;

  private View view2131165384;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so MainActivity must set its content view
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each of the first three views is both a field and a click source; the cast throws if the
    // view is not a TextView.
    view = Utils.findRequiredView(source, R.id.play_bottom_imageView, "field 'playBottomImageView' and method 'onViewClicked'");
    target.playBottomImageView = Utils.castView(view, R.id.play_bottom_imageView, "field 'playBottomImageView'", TextView.class);
    view2131165351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.volume_value_textView, "field 'volumeValueTxt' and method 'onViewClicked'");
    target.volumeValueTxt = Utils.castView(view, R.id.volume_value_textView, "field 'volumeValueTxt'", TextView.class);
    view2131165416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.off_bottom_imageView, "field 'switchTextView' and method 'onViewClicked'");
    // The off_bottom_imageView id fills the field switchTextView.
    target.switchTextView = Utils.castView(view, R.id.off_bottom_imageView, "field 'switchTextView'", TextView.class);
    view2131165349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The last four views are wired for clicks only and set no field.
    view = Utils.findRequiredView(source, R.id.bluetooth_imageView, "method 'onViewClicked'");
    view2131165233 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_imageView, "method 'onViewClicked'");
    view2131165333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.led_imageView, "method 'onViewClicked'");
    view2131165299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.speed_imageView, "method 'onViewClicked'");
    view2131165384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playBottomImageView = null;
    target.volumeValueTxt = null;
    target.switchTextView = null;

    // Detaches each listener so the views no longer refer to the former target.
    view2131165351.setOnClickListener(null);
    view2131165351 = null;
    view2131165416.setOnClickListener(null);
    view2131165416 = null;
    view2131165349.setOnClickListener(null);
    view2131165349 = null;
    view2131165233.setOnClickListener(null);
    view2131165233 = null;
    view2131165333.setOnClickListener(null);
    view2131165333 = null;
    view2131165299.setOnClickListener(null);
    view2131165299 = null;
    view2131165384.setOnClickListener(null);
    view2131165384 = null;
  }
}

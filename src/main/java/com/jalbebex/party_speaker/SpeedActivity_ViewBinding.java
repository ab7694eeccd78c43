/*
 * Connects the wheel and slider fields to the layout's views and routes back-button clicks to
 * onViewClicked; unbind clears them.
 */
package com.jalbebex.party_speaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SpeedActivity_ViewBinding implements Unbinder {
  private SpeedActivity target;

  private View backImageViewView;

  @UiThread
  public SpeedActivity_ViewBinding(SpeedActivity target) {
    // Searches the window's decor view, so the layout must already be set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpeedActivity_ViewBinding(final SpeedActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted field name if a view is missing or is not a SpeedView or
    // SpeedSliderView.
    target.speedWheelView = Utils.findRequiredViewAsType(source, R.id.speed_wheelView, "field 'speedWheelView'", SpeedView.class);
    target.speedSliderView = Utils.findRequiredViewAsType(source, R.id.speed_sliderView, "field 'speedSliderView'", SpeedSliderView.class);
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    backImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // onViewClicked takes no view, so the clicked view is not passed on.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeedActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.speedWheelView = null;
    target.speedSliderView = null;

    backImageViewView.setOnClickListener(null);
    backImageViewView = null;
  }
}

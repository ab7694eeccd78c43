/*
 * Connects LightActivity's layout to its fields and click handler. It finds the views by id under
 * a root view, assigns the four annotated fields, and sends clicks on eleven views (hand,
 * automatic, back, more and the seven preset buttons) to onViewClicked. Each clicked view is kept
 * in its own field so unbind can remove its listener later. unbind clears the target's fields and
 * listeners, and it can run only once.
 */
package com.jalbebex.party_speaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LightActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind call throw.
   */
  private LightActivity target;

  /**
   * These fields hold the clickable views, in order: hand_control_imageView,
   * automatic_control_imageView, back_imageView, more_imageView, then button_01 through button_07.
   * Keeping them lets unbind detach each listener.
   */
  private View view2131165286;

  private View view2131165229;

  private View view2131165230;

  private View view2131165331;

  private View view2131165238;

  private View view2131165239;

  private View view2131165240;

  private View view2131165241;

  private View view2131165242;

  private View view2131165243;

  private View view2131165244;

  @UiThread
  public LightActivity_ViewBinding(LightActivity target) {
    // Searches the activity window's decor view, so the content view must already be set.
    // LightActivity binds right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LightActivity_ViewBinding(final LightActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has the wrong type; the quoted text names the field
    // in that error.
    target.colorPickerView = Utils.findRequiredViewAsType(source, R.id.color_picker_view, "field 'colorPickerView'", ColorPicker.class);
    target.colorSeekBar = Utils.findRequiredViewAsType(source, R.id.color_seekBar, "field 'colorSeekBar'", ColorSeekBar.class);
    // The same view found once serves as both the field and the click source.
    view = Utils.findRequiredView(source, R.id.hand_control_imageView, "field 'handControlImageView' and method 'onViewClicked'");
    target.handControlImageView = Utils.castView(view, R.id.hand_control_imageView, "field 'handControlImageView'", ImageView.class);
    view2131165286 = view;
    // A debouncing listener ignores a further click on any debounced view until clicks are
    // re-enabled on the main thread, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.automatic_control_imageView, "field 'automaticControlImageView' and method 'onViewClicked'");
    target.automaticControlImageView = Utils.castView(view, R.id.automatic_control_imageView, "field 'automaticControlImageView'", ImageView.class);
    view2131165229 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Back, more and the preset buttons have no field; only their clicks are wired.
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    view2131165230 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_imageView, "method 'onViewClicked'");
    view2131165331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_01, "method 'onViewClicked'");
    view2131165238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_02, "method 'onViewClicked'");
    view2131165239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_03, "method 'onViewClicked'");
    view2131165240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_04, "method 'onViewClicked'");
    view2131165241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_05, "method 'onViewClicked'");
    view2131165242 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_06, "method 'onViewClicked'");
    view2131165243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_07, "method 'onViewClicked'");
    view2131165244 = view;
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
    LightActivity target = this.target;
    // Guards against a second unbind, after which target and the view fields would already be
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, LightActivity's view fields are null, and code that uses them would fail.
    target.colorPickerView = null;
    target.colorSeekBar = null;
    target.handControlImageView = null;
    target.automaticControlImageView = null;

    // Removing the listeners stops the views from holding references to the former target through
    // their anonymous listeners.
    view2131165286.setOnClickListener(null);
    view2131165286 = null;
    view2131165229.setOnClickListener(null);
    view2131165229 = null;
    view2131165230.setOnClickListener(null);
    view2131165230 = null;
    view2131165331.setOnClickListener(null);
    view2131165331 = null;
    view2131165238.setOnClickListener(null);
    view2131165238 = null;
    view2131165239.setOnClickListener(null);
    view2131165239 = null;
    view2131165240.setOnClickListener(null);
    view2131165240 = null;
    view2131165241.setOnClickListener(null);
    view2131165241 = null;
    view2131165242.setOnClickListener(null);
    view2131165242 = null;
    view2131165243.setOnClickListener(null);
    view2131165243 = null;
    view2131165244.setOnClickListener(null);
    view2131165244 = null;
  }
}

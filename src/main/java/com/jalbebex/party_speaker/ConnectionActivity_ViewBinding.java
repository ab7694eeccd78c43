/*
 * Attaches ConnectionActivity's three view fields and the back-button click handler to views found
 * under a root view, and releases them in unbind. Looking up a required view fails at bind time
 * instead of leaving a null field.
 */
package com.jalbebex.party_speaker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;

public class ConnectionActivity_ViewBinding implements Unbinder {
  private ConnectionActivity target;

  /**
   * Keeps the back button so unbind can remove its click listener.
   */
  private View view2131165230;

  @UiThread
  public ConnectionActivity_ViewBinding(ConnectionActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectionActivity_ViewBinding(final ConnectionActivity target, View source) {
    this.target = target;

    View view;
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgressView'", SpinKitView.class);
    target.bluetoothListView = Utils.findRequiredViewAsType(source, R.id.connection_listView, "field 'bluetoothListView'", ListView.class);
    target.bluetoothSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.start_refresh, "field 'bluetoothSwipeRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    view2131165230 = view;
    // The debouncing listener drops rapid repeat clicks, so finish is not triggered twice by a
    // double tap.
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
    ConnectionActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingProgressView = null;
    target.bluetoothListView = null;
    target.bluetoothSwipeRefresh = null;

    // Removing the listener drops the button's reference to the activity held by the anonymous
    // listener.
    view2131165230.setOnClickListener(null);
    view2131165230 = null;
  }
}

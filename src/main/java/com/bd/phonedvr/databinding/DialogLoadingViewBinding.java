/*
 * Binds a loading layout with a tip text and a loading indicator to typed fields. The inflate
 * overloads build the layout and delegate to bind. bind finds both children by id in order and
 * builds the holder, or throws naming the first missing id. getRoot returns the RelativeLayout
 * root.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.bd.phonedvr.widget.UILoadingView;

public final class DialogLoadingViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tipTv;

  @NonNull
  public final UILoadingView uiLoading;

  /**
   * Private; reached only from bind once tip_tv and ui_loading were both found.
   */
  private DialogLoadingViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView tipTv,
      @NonNull UILoadingView uiLoading) {
    this.rootView = rootView;
    this.tipTv = tipTv;
    this.uiLoading = uiLoading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent with attach false gives the root its layout params; attaching is left to
   * the addView below when attachToParent is true.
   */
  @NonNull
  public static DialogLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingViewBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    // tip_tv is checked before ui_loading, so when both are absent the message names tip_tv.
    missingId: {
      id = R.id.tip_tv;
      TextView tipTv = ViewBindings.findChildViewById(rootView, id);
      if (tipTv == null) {
        break missingId;
      }

      id = R.id.ui_loading;
      UILoadingView uiLoading = ViewBindings.findChildViewById(rootView, id);
      if (uiLoading == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; other roots throw
      // ClassCastException.
      return new DialogLoadingViewBinding((RelativeLayout) rootView, tipTv, uiLoading);
    }
    // Only reached after a break; id still holds the failed lookup, expanded here to its
    // package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a progress layout with a tip text and a progress bar to typed fields. The inflate
 * overloads build the view tree and hand its root to bind. bind looks up both children by id in
 * order and builds the holder, or throws naming the first missing id. getRoot exposes the
 * RelativeLayout root.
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
import com.bd.phonedvr.widget.UIProgressBar;

public final class DialogProgressViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tipTv;

  @NonNull
  public final UIProgressBar uiProgress;

  /**
   * Private, so a binding can only come from bind with both children already confirmed non-null.
   */
  private DialogProgressViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView tipTv,
      @NonNull UIProgressBar uiProgress) {
    this.rootView = rootView;
    this.tipTv = tipTv;
    this.uiProgress = uiProgress;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated unattached with the parent's layout params, and added to the parent only
   * when attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static DialogProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_progress_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressViewBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    // A null result from either lookup breaks out here, skipping construction; tip_tv is tried
    // first, then ui_progress.
    missingId: {
      id = R.id.tip_tv;
      TextView tipTv = ViewBindings.findChildViewById(rootView, id);
      if (tipTv == null) {
        break missingId;
      }

      id = R.id.ui_progress;
      UIProgressBar uiProgress = ViewBindings.findChildViewById(rootView, id);
      if (uiProgress == null) {
        break missingId;
      }

      // Casting the root requires it to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new DialogProgressViewBinding((RelativeLayout) rootView, tipTv, uiProgress);
    }
    // Resolves the id of the failed lookup to package:id/entry, so a missing progress bar is
    // reported as ui_progress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

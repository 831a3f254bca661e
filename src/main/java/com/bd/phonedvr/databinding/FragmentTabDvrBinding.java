/*
 * Binds the DVR tab's connect button, loading indicator and status text to typed fields. The
 * inflate overloads create the layout and hand its root to bind. bind finds the three children by
 * id in order, then builds the holder. It throws, naming the id, at the first child that is
 * missing. getRoot returns the ConstraintLayout root.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.bd.phonedvr.widget.UILoadingView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Once bind returns, the three connection views are non-null final fields tied to a single
 * inflated tree.
 */
public final class FragmentTabDvrBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton connectBtn;

  @NonNull
  public final UILoadingView connectLv;

  @NonNull
  public final MaterialTextView connectTv;

  /**
   * Private, so instances only come from bind after all three lookups succeeded.
   */
  private FragmentTabDvrBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton connectBtn, @NonNull UILoadingView connectLv,
      @NonNull MaterialTextView connectTv) {
    this.rootView = rootView;
    this.connectBtn = connectBtn;
    this.connectLv = connectLv;
    this.connectTv = connectTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching; the caller receives a detached root.
   */
  @NonNull
  public static FragmentTabDvrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent lends layout params during inflation while attaching happens only through the
   * addView below when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static FragmentTabDvrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tab_dvr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabDvrBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    // connect_btn, connect_lv and connect_tv are tried in that order, and a null result breaks out
    // immediately, so only the first missing one reaches the message.
    missingId: {
      id = R.id.connect_btn;
      MaterialButton connectBtn = ViewBindings.findChildViewById(rootView, id);
      if (connectBtn == null) {
        break missingId;
      }

      id = R.id.connect_lv;
      UILoadingView connectLv = ViewBindings.findChildViewById(rootView, id);
      if (connectLv == null) {
        break missingId;
      }

      id = R.id.connect_tv;
      MaterialTextView connectTv = ViewBindings.findChildViewById(rootView, id);
      if (connectTv == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException even
      // though every child was found.
      return new FragmentTabDvrBinding((ConstraintLayout) rootView, connectBtn, connectLv,
          connectTv);
    }
    // Expands the id left by the failed lookup to its package:id/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps a layout whose root is itself a RecyclerView, so there are no child views to look up. The
 * inflate overloads create that layout and pass it to bind. bind checks only for null and casts
 * the root, and getRoot hands back the RecyclerView.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bd.phonedvr.R;

public final class BottomDialogRecyclerViewBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  /**
   * Holds just the root, since the layout has no other bound views.
   */
  private BottomDialogRecyclerViewBinding(@NonNull RecyclerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomDialogRecyclerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomDialogRecyclerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; addView attaches only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.bottom_dialog_recycler_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomDialogRecyclerViewBinding bind(@NonNull View rootView) {
    // Null input throws a NullPointerException whose message is the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a RecyclerView fails here with ClassCastException.
    return new BottomDialogRecyclerViewBinding((RecyclerView) rootView);
  }
}

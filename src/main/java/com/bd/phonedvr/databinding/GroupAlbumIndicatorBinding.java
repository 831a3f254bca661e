/*
 * Binds the group_album_indicator layout, a FrameLayout root holding one MaterialTextView, to
 * typed fields. Both inflate overloads inflate the layout and pass its root to bind. bind looks up
 * the label by ID and either returns the binding or throws naming the absent ID.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.textview.MaterialTextView;

public final class GroupAlbumIndicatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialTextView groupLabel;

  private GroupAlbumIndicatorBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialTextView groupLabel) {
    this.rootView = rootView;
    this.groupLabel = groupLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupAlbumIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupAlbumIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false here so that bind receives the inflated root, not the parent;
    // when attaching is asked for, addView below does it.
    View root = inflater.inflate(R.layout.group_album_indicator, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupAlbumIndicatorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.group_label;
      MaterialTextView groupLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupLabel == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new GroupAlbumIndicatorBinding((FrameLayout) rootView, groupLabel);
    }
    // Reached only when group_label is absent, since it is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the group_dvr_setting layout, a RelativeLayout root with one MaterialTextView, to typed
 * fields. The inflate overloads inflate the layout, add it to a parent only when asked, then hand
 * the root to bind. bind finds the label by ID and returns the binding or throws a
 * NullPointerException naming the ID.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.textview.MaterialTextView;

public final class GroupDvrSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialTextView groupLabel;

  private GroupDvrSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialTextView groupLabel) {
    this.rootView = rootView;
    this.groupLabel = groupLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returned as RelativeLayout, the root's concrete type, narrowing the ViewBinding return type.
    return rootView;
  }

  @NonNull
  public static GroupDvrSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupDvrSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view as this layout's root, which bind
    // requires; a given parent is still used for layout params.
    View root = inflater.inflate(R.layout.group_dvr_setting, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupDvrSettingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.group_label;
      MaterialTextView groupLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupLabel == null) {
        break missingId;
      }

      // Throws ClassCastException here if the supplied root is not a RelativeLayout.
      return new GroupDvrSettingBinding((RelativeLayout) rootView, groupLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

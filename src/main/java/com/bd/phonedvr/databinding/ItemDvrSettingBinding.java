/*
 * Binds the item_dvr_setting layout, a RelativeLayout holding two MaterialTextViews and a
 * UISwitchButton, to typed fields. Both inflate overloads inflate the layout and end in bind,
 * which can also be called directly on a view inflated elsewhere. bind looks up info_label,
 * name_label and switch_button in that order. It builds the binding only when all three exist, and
 * otherwise throws a NullPointerException naming the first absent ID.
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
import com.bd.phonedvr.widget.UISwitchButton;
import com.google.android.material.textview.MaterialTextView;

public final class ItemDvrSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialTextView infoLabel;

  @NonNull
  public final MaterialTextView nameLabel;

  /**
   * The view with ID switch_button must be a UISwitchButton or a subclass, or the assignment of
   * the lookup result in bind throws ClassCastException.
   */
  @NonNull
  public final UISwitchButton switchButton;

  private ItemDvrSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialTextView infoLabel, @NonNull MaterialTextView nameLabel,
      @NonNull UISwitchButton switchButton) {
    this.rootView = rootView;
    this.infoLabel = infoLabel;
    this.nameLabel = nameLabel;
    this.switchButton = switchButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDvrSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDvrSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the inflated root as the return value so bind can cast it; the addView
    // below does any attaching.
    View root = inflater.inflate(R.layout.item_dvr_setting, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true with a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDvrSettingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.info_label;
      MaterialTextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.name_label;
      MaterialTextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.switch_button;
      UISwitchButton switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      // The cast fails with ClassCastException for a root that is not a RelativeLayout.
      return new ItemDvrSettingBinding((RelativeLayout) rootView, infoLabel, nameLabel,
          switchButton);
    }
    // Example: a layout lacking switch_button passes the first two checks, then id is
    // R.id.switch_button and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

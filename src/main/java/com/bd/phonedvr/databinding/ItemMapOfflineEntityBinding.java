/*
 * Binds the item_map_offline_entity layout to typed fields: two AppCompatImageViews and three
 * AppCompatTextViews under a ConstraintLayout root. The inflate overloads produce the root view
 * and pass it to bind, which also works on a view inflated elsewhere. bind checks city_ctrl,
 * city_name, city_percent, city_size and city_update in that order. The first one not found ends
 * the lookups and is named in the thrown NullPointerException, and the binding is constructed only
 * when all five are found.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;

public final class ItemMapOfflineEntityBinding implements ViewBinding {
  /**
   * Exposed through getRoot; the public fields are the children that bind found.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView cityCtrl;

  @NonNull
  public final AppCompatTextView cityName;

  @NonNull
  public final AppCompatTextView cityPercent;

  @NonNull
  public final AppCompatTextView citySize;

  @NonNull
  public final AppCompatImageView cityUpdate;

  private ItemMapOfflineEntityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView cityCtrl, @NonNull AppCompatTextView cityName,
      @NonNull AppCompatTextView cityPercent, @NonNull AppCompatTextView citySize,
      @NonNull AppCompatImageView cityUpdate) {
    this.rootView = rootView;
    this.cityCtrl = cityCtrl;
    this.cityName = cityName;
    this.cityPercent = cityPercent;
    this.citySize = citySize;
    this.cityUpdate = cityUpdate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMapOfflineEntityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root is returned detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMapOfflineEntityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root's layout params for that
    // parent while still returning the ConstraintLayout root that bind casts.
    View root = inflater.inflate(R.layout.item_map_offline_entity, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMapOfflineEntityBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // A break from this block jumps straight to the error path, so the constructor runs only if
    // every lookup succeeds.
    missingId: {
      id = R.id.city_ctrl;
      AppCompatImageView cityCtrl = ViewBindings.findChildViewById(rootView, id);
      if (cityCtrl == null) {
        break missingId;
      }

      id = R.id.city_name;
      AppCompatTextView cityName = ViewBindings.findChildViewById(rootView, id);
      if (cityName == null) {
        break missingId;
      }

      id = R.id.city_percent;
      AppCompatTextView cityPercent = ViewBindings.findChildViewById(rootView, id);
      if (cityPercent == null) {
        break missingId;
      }

      id = R.id.city_size;
      AppCompatTextView citySize = ViewBindings.findChildViewById(rootView, id);
      if (citySize == null) {
        break missingId;
      }

      id = R.id.city_update;
      AppCompatImageView cityUpdate = ViewBindings.findChildViewById(rootView, id);
      if (cityUpdate == null) {
        break missingId;
      }

      // The constructor arguments follow the lookup order; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new ItemMapOfflineEntityBinding((ConstraintLayout) rootView, cityCtrl, cityName,
          cityPercent, citySize, cityUpdate);
    }
    // Example: if only city_update is missing, four lookups succeed, the fifth breaks out, and the
    // message carries the resource name of R.id.city_update.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_test layout to typed fields: four MaterialTextViews, a MaterialButton and a
 * LinearLayout under a ConstraintLayout root. The inflate overloads inflate the layout and pass
 * the root to bind. In bind, contentView is not looked up by ID but is the root itself, so
 * contentView and getRoot return the same object. The other six children are found by ID in a
 * fixed order, and the first absent one is named in a thrown NullPointerException.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class ItemTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind sets it from the root rather than by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout contentView;

  @NonNull
  public final MaterialTextView levelTv;

  @NonNull
  public final MaterialButton oneTestBtn;

  @NonNull
  public final MaterialTextView passwdTv;

  @NonNull
  public final MaterialTextView rTv;

  @NonNull
  public final MaterialTextView ssidTv;

  @NonNull
  public final LinearLayout testLayout;

  private ItemTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentView, @NonNull MaterialTextView levelTv,
      @NonNull MaterialButton oneTestBtn, @NonNull MaterialTextView passwdTv,
      @NonNull MaterialTextView rTv, @NonNull MaterialTextView ssidTv,
      @NonNull LinearLayout testLayout) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.levelTv = levelTv;
    this.oneTestBtn = oneTestBtn;
    this.passwdTv = passwdTv;
    this.rTv = rTv;
    this.ssidTv = ssidTv;
    this.testLayout = testLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller adds getRoot where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflated root, not the parent, reaches bind, whose casts require a
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.item_test, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTestBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    missingId: {
      // This cast runs before any ID check, so a root of another type fails with
      // ClassCastException before a missing child could be reported.
      ConstraintLayout contentView = (ConstraintLayout) rootView;
      id = R.id.level_tv;
      MaterialTextView levelTv = ViewBindings.findChildViewById(rootView, id);
      if (levelTv == null) {
        break missingId;
      }

      id = R.id.one_test_btn;
      MaterialButton oneTestBtn = ViewBindings.findChildViewById(rootView, id);
      if (oneTestBtn == null) {
        break missingId;
      }

      id = R.id.passwd_tv;
      MaterialTextView passwdTv = ViewBindings.findChildViewById(rootView, id);
      if (passwdTv == null) {
        break missingId;
      }

      id = R.id.r_tv;
      MaterialTextView rTv = ViewBindings.findChildViewById(rootView, id);
      if (rTv == null) {
        break missingId;
      }

      id = R.id.ssid_tv;
      MaterialTextView ssidTv = ViewBindings.findChildViewById(rootView, id);
      if (ssidTv == null) {
        break missingId;
      }

      id = R.id.test_layout;
      LinearLayout testLayout = ViewBindings.findChildViewById(rootView, id);
      if (testLayout == null) {
        break missingId;
      }

      // rootView is cast a second time and passed twice, once as the root and once as contentView.
      return new ItemTestBinding((ConstraintLayout) rootView, contentView, levelTv, oneTestBtn,
          passwdTv, rTv, ssidTv, testLayout);
    }
    // Example: with level_tv and one_test_btn found but passwd_tv absent, id is R.id.passwd_tv and
    // the last three lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

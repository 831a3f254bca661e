/*
 * Binds the privacy-policy layout's views to typed, final fields so callers reach them without
 * repeated id lookups. Both inflate overloads build the view tree from the layout and pass its
 * root to bind. bind looks up the seven required children by id in a fixed order and hands them to
 * the private constructor. The first child it cannot find ends binding with an exception naming
 * that id. getRoot returns the root ConstraintLayout for the caller to place on screen.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityPrivacyPolicyBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is private and reachable only through getRoot, while each child
   * below is a public final field set once by the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton agreeBtn;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final MaterialButton disagreeBtn;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * Private, so instances come only from bind, which reaches this call only after every argument
   * was found non-null.
   */
  private ActivityPrivacyPolicyBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton agreeBtn, @NonNull LinearLayout bottomLayout,
      @NonNull TextView contentTv, @NonNull MaterialButton disagreeBtn, @NonNull Toolbar toolBar,
      @NonNull View toolBarDivider, @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.agreeBtn = agreeBtn;
    this.bottomLayout = bottomLayout;
    this.contentTv = contentTv;
    this.disagreeBtn = disagreeBtn;
    this.toolBar = toolBar;
    this.toolBarDivider = toolBarDivider;
    this.toolBarTitle = toolBarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater with attach false, which lets the root take the parent's
   * layout params; the addView below then attaches it only when asked, so a true flag with a null
   * parent fails at addView.
   */
  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout that holds every id below, otherwise the
   * cast in the return throws ClassCastException.
   */
  @NonNull
  public static ActivityPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block, skips the return and reaches the throw
    // with id still holding the view that was missing; lookups run in this order, so only the
    // first absent one is reported.
    missingId: {
      id = R.id.agree_btn;
      MaterialButton agreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (agreeBtn == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.content_tv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.disagree_btn;
      MaterialButton disagreeBtn = ViewBindings.findChildViewById(rootView, id);
      if (disagreeBtn == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.tool_bar_divider;
      View toolBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolBarDivider == null) {
        break missingId;
      }

      id = R.id.tool_bar_title;
      TextView toolBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolBarTitle == null) {
        break missingId;
      }

      return new ActivityPrivacyPolicyBinding((ConstraintLayout) rootView, agreeBtn, bottomLayout,
          contentTv, disagreeBtn, toolBar, toolBarDivider, toolBarTitle);
    }
    // Turns the numeric id into its full resource name, package:id/entry, so a layout lacking
    // content_tv produces a message ending in id/content_tv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

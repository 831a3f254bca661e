/*
 * Binds the activity_download_file layout: a ConstraintLayout root, a toolbar with its title and
 * divider, a RecyclerView, a tip text, and a bottom FrameLayout with two text buttons. inflate
 * builds the tree and passes it to bind. bind resolves the eight views in order and either returns
 * a fully populated binding or throws naming the first view it could not find.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityDownloadFileBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; the same instance is returned on every call.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomView;

  @NonNull
  public final MaterialTextView cancelBtn;

  @NonNull
  public final MaterialTextView localBtn;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialTextView tipTv;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * Reachable only from bind, so every argument arrives already null-checked.
   */
  private ActivityDownloadFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomView, @NonNull MaterialTextView cancelBtn,
      @NonNull MaterialTextView localBtn, @NonNull RecyclerView recyclerView,
      @NonNull MaterialTextView tipTv, @NonNull Toolbar toolBar, @NonNull View toolBarDivider,
      @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.cancelBtn = cancelBtn;
    this.localBtn = localBtn;
    this.recyclerView = recyclerView;
    this.tipTv = tipTv;
    this.toolBar = toolBar;
    this.toolBarDivider = toolBarDivider;
    this.toolBarTitle = toolBarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDownloadFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDownloadFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is this layout's root; adding it to parent is done
    // explicitly below when asked.
    View root = inflater.inflate(R.layout.activity_download_file, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDownloadFileBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it identifies the missing view.
    int id;
    missingId: {
      // The bottom view is checked first, so if several views are absent the error names the
      // earliest one in this order.
      id = R.id.bottom_view;
      FrameLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      MaterialTextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.local_btn;
      MaterialTextView localBtn = ViewBindings.findChildViewById(rootView, id);
      if (localBtn == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tip_tv;
      MaterialTextView tipTv = ViewBindings.findChildViewById(rootView, id);
      if (tipTv == null) {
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

      // Only reached with all eight views found; throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ActivityDownloadFileBinding((ConstraintLayout) rootView, bottomView, cancelBtn,
          localBtn, recyclerView, tipTv, toolBar, toolBarDivider, toolBarTitle);
    }
    // The message carries the resource name, for example com.bd.phonedvr:id/recycler_view, rather
    // than the numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

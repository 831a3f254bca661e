/*
 * Wraps the activity_dvr_list layout, giving typed fields for its toolbar, TabLayout, ViewPager2,
 * tip text, and a bottom FrameLayout with five text buttons. Creation always ends in bind: the
 * inflate overloads only produce the view tree first. bind looks up all twelve views by ID in
 * declaration order and stops at the first one not found, throwing with its resource name. A
 * binding therefore always holds non-null references to every one of these views from one inflated
 * tree.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.bd.phonedvr.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityDvrListBinding implements ViewBinding {
  /**
   * The layout's top view, cast to ConstraintLayout in bind and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView barBtn;

  @NonNull
  public final FrameLayout bottomView;

  @NonNull
  public final MaterialTextView deleteBtn;

  @NonNull
  public final MaterialTextView downloadBtn;

  @NonNull
  public final MaterialTextView saveBtn;

  @NonNull
  public final MaterialTextView shareBtn;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialTextView tipTv;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  @NonNull
  public final ViewPager2 viewPager2;

  /**
   * Callers go through bind instead, which guarantees every argument is a non-null view from the
   * same tree.
   */
  private ActivityDvrListBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView barBtn, @NonNull FrameLayout bottomView,
      @NonNull MaterialTextView deleteBtn, @NonNull MaterialTextView downloadBtn,
      @NonNull MaterialTextView saveBtn, @NonNull MaterialTextView shareBtn,
      @NonNull TabLayout tabLayout, @NonNull MaterialTextView tipTv, @NonNull Toolbar toolBar,
      @NonNull View toolBarDivider, @NonNull TextView toolBarTitle,
      @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.barBtn = barBtn;
    this.bottomView = bottomView;
    this.deleteBtn = deleteBtn;
    this.downloadBtn = downloadBtn;
    this.saveBtn = saveBtn;
    this.shareBtn = shareBtn;
    this.tabLayout = tabLayout;
    this.tipTv = tipTv;
    this.toolBar = toolBar;
    this.toolBarDivider = toolBarDivider;
    this.toolBarTitle = toolBarTitle;
    this.viewPager2 = viewPager2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDvrListBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDvrListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root, and a given parent still shapes its
    // layout parameters.
    View root = inflater.inflate(R.layout.activity_dvr_list, parent, false);
    // A null parent here would throw on addView, so attachToParent true needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDvrListBinding bind(@NonNull View rootView) {
    // The last value written before a break tells the code after the block which view was missing.
    int id;
    missingId: {
      // Each lookup searches the views under rootView. If the ID exists but the view has a
      // different class than the variable, a ClassCastException is thrown rather than the
      // missing-view error.
      id = R.id.bar_btn;
      MaterialTextView barBtn = ViewBindings.findChildViewById(rootView, id);
      if (barBtn == null) {
        break missingId;
      }

      id = R.id.bottom_view;
      FrameLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      MaterialTextView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.download_btn;
      MaterialTextView downloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadBtn == null) {
        break missingId;
      }

      id = R.id.save_btn;
      MaterialTextView saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.share_btn;
      MaterialTextView shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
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

      // Last lookup; reaching the constructor below means all twelve views were found.
      id = R.id.view_pager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout, otherwise ClassCastException
      // is thrown.
      return new ActivityDvrListBinding((ConstraintLayout) rootView, barBtn, bottomView, deleteBtn,
          downloadBtn, saveBtn, shareBtn, tabLayout, tipTv, toolBar, toolBarDivider, toolBarTitle,
          viewPager2);
    }
    // Resolves the failing ID to its full resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so no partially bound object ever reaches the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

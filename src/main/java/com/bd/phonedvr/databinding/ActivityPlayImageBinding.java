/*
 * Binds the image-viewing screen's layout to fourteen typed, public, final view fields plus a
 * private root. The inflate overloads create the tree from R.layout.activity_play_image and always
 * pass its root to bind, so either entry point performs the same checks. bind resolves each
 * required id in alphabetical order of the id names, stops at the first absent view and throws a
 * NullPointerException naming it. Only when every lookup succeeds does it cast the root to
 * ConstraintLayout and call the private constructor. A returned binding therefore never holds a
 * null view.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.bd.phonedvr.R;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityPlayImageBinding implements ViewBinding {
  /**
   * Returned by getRoot. It holds the exact View given to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bottomView;

  /**
   * deleteBtn, downloadBtn, saveBtn and shareBtn are declared as MaterialTextView, not a button
   * class. Their views in the layout must be MaterialTextView or a subclass, or the typed lookup
   * in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialTextView deleteBtn;

  @NonNull
  public final MaterialTextView downloadBtn;

  /**
   * fullBackBtn and orientationBtn are ImageButton. The binding only holds these references and
   * attaches no listeners.
   */
  @NonNull
  public final ImageButton fullBackBtn;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ImageButton orientationBtn;

  @NonNull
  public final FrameLayout previewLayout;

  @NonNull
  public final MaterialTextView saveBtn;

  @NonNull
  public final MaterialTextView shareBtn;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * The binding only keeps this reference and never sets an adapter, callback or current item on
   * it.
   */
  @NonNull
  public final ViewPager2 viewPager2;

  /**
   * Private, so instances come only from bind after every argument has been checked non-null. The
   * parameter order must match the argument list bind passes, since bottomView and previewLayout
   * are both FrameLayout and a swap would still compile.
   */
  private ActivityPlayImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bottomView, @NonNull MaterialTextView deleteBtn,
      @NonNull MaterialTextView downloadBtn, @NonNull ImageButton fullBackBtn,
      @NonNull RelativeLayout mainLayout, @NonNull ImageButton orientationBtn,
      @NonNull FrameLayout previewLayout, @NonNull MaterialTextView saveBtn,
      @NonNull MaterialTextView shareBtn, @NonNull RelativeLayout subLayout,
      @NonNull Toolbar toolBar, @NonNull View toolBarDivider, @NonNull TextView toolBarTitle,
      @NonNull ViewPager2 viewPager2) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.deleteBtn = deleteBtn;
    this.downloadBtn = downloadBtn;
    this.fullBackBtn = fullBackBtn;
    this.mainLayout = mainLayout;
    this.orientationBtn = orientationBtn;
    this.previewLayout = previewLayout;
    this.saveBtn = saveBtn;
    this.shareBtn = shareBtn;
    this.subLayout = subLayout;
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

  /**
   * With a null parent, the root's layout_ attributes get no parent LayoutParams, and the view is
   * left unattached.
   */
  @NonNull
  public static ActivityPlayImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root itself and not parent.
    // A non-null parent is still used to build the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_play_image, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayImageBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // bottom_view is checked first. If it and later ids are all absent, only bottom_view is
      // reported, because the first break leaves the block.
      id = R.id.bottom_view;
      FrameLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.delete_btn;
      // findChildViewById is generic, so assigning its result to a typed local inserts a cast. A
      // view of the wrong class under an id throws ClassCastException here instead of taking the
      // missing-view path.
      MaterialTextView deleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteBtn == null) {
        break missingId;
      }

      id = R.id.download_btn;
      MaterialTextView downloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadBtn == null) {
        break missingId;
      }

      id = R.id.full_back_btn;
      ImageButton fullBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullBackBtn == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.orientation_btn;
      ImageButton orientationBtn = ViewBindings.findChildViewById(rootView, id);
      if (orientationBtn == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      FrameLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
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

      id = R.id.sub_layout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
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

      id = R.id.view_pager2;
      ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, id);
      if (viewPager2 == null) {
        break missingId;
      }

      // Runs only after all fourteen lookups returned non-null. The ConstraintLayout cast is the
      // last check and throws ClassCastException for any other root type.
      return new ActivityPlayImageBinding((ConstraintLayout) rootView, bottomView, deleteBtn,
          downloadBtn, fullBackBtn, mainLayout, orientationBtn, previewLayout, saveBtn, shareBtn,
          subLayout, toolBar, toolBarDivider, toolBarTitle, viewPager2);
    }
    // id still holds the value that failed. getResourceName turns it into the package:type/entry
    // form, for example <package>:id/view_pager2 when only that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

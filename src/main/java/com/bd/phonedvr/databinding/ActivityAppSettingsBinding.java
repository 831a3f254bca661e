/*
 * Gives typed access to the eleven child views of the activity_app_settings layout plus its
 * ConstraintLayout root. The inflate overloads build the view tree and delegate to bind. bind
 * checks each required ID in turn and constructs the binding only when none is missing. A single
 * absent view makes bind throw with that view's resource name, so callers either get a complete
 * binding or an exception.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityAppSettingsBinding implements ViewBinding {
  /**
   * Root of the settings layout. It is private and exposed through getRoot, typed as
   * ConstraintLayout to match the cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView languageContext;

  @NonNull
  public final RelativeLayout languageLayout;

  @NonNull
  public final MaterialTextView languageTitle;

  @NonNull
  public final RelativeLayout offlineMapLayout;

  @NonNull
  public final MaterialTextView storageContext;

  @NonNull
  public final RelativeLayout storageLayout;

  @NonNull
  public final MaterialTextView storageTitle;

  @NonNull
  public final RelativeLayout testLayout;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  private ActivityAppSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView languageContext, @NonNull RelativeLayout languageLayout,
      @NonNull MaterialTextView languageTitle, @NonNull RelativeLayout offlineMapLayout,
      @NonNull MaterialTextView storageContext, @NonNull RelativeLayout storageLayout,
      @NonNull MaterialTextView storageTitle, @NonNull RelativeLayout testLayout,
      @NonNull Toolbar toolBar, @NonNull View toolBarDivider, @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.languageContext = languageContext;
    this.languageLayout = languageLayout;
    this.languageTitle = languageTitle;
    this.offlineMapLayout = offlineMapLayout;
    this.storageContext = storageContext;
    this.storageLayout = storageLayout;
    this.storageTitle = storageTitle;
    this.testLayout = testLayout;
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
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller decides later where the
    // root view goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps inflate returning the layout root itself. Attachment, if requested,
    // happens separately just below.
    View root = inflater.inflate(R.layout.activity_app_settings, parent, false);
    // A true flag with a null parent would fail in addView, so callers passing true must supply a
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppSettingsBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the catch path after it can read whichever ID was being
    // checked when the break happened.
    int id;
    missingId: {
      id = R.id.language_context;
      // The lookup returns a value typed to the declared variable. If the view under this ID is
      // not a MaterialTextView, the assignment throws ClassCastException instead of breaking to
      // the error path.
      MaterialTextView languageContext = ViewBindings.findChildViewById(rootView, id);
      if (languageContext == null) {
        break missingId;
      }

      id = R.id.language_layout;
      RelativeLayout languageLayout = ViewBindings.findChildViewById(rootView, id);
      if (languageLayout == null) {
        break missingId;
      }

      id = R.id.language_title;
      MaterialTextView languageTitle = ViewBindings.findChildViewById(rootView, id);
      if (languageTitle == null) {
        break missingId;
      }

      id = R.id.offline_map_layout;
      RelativeLayout offlineMapLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlineMapLayout == null) {
        break missingId;
      }

      id = R.id.storage_context;
      MaterialTextView storageContext = ViewBindings.findChildViewById(rootView, id);
      if (storageContext == null) {
        break missingId;
      }

      id = R.id.storage_layout;
      RelativeLayout storageLayout = ViewBindings.findChildViewById(rootView, id);
      if (storageLayout == null) {
        break missingId;
      }

      id = R.id.storage_title;
      MaterialTextView storageTitle = ViewBindings.findChildViewById(rootView, id);
      if (storageTitle == null) {
        break missingId;
      }

      // Checked in declaration order like the rest; any earlier missing view would already have
      // ended the block before this point.
      id = R.id.test_layout;
      RelativeLayout testLayout = ViewBindings.findChildViewById(rootView, id);
      if (testLayout == null) {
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

      // Runs only after all eleven checks pass; rootView must be a ConstraintLayout or the cast
      // fails.
      return new ActivityAppSettingsBinding((ConstraintLayout) rootView, languageContext,
          languageLayout, languageTitle, offlineMapLayout, storageContext, storageLayout,
          storageTitle, testLayout, toolBar, toolBarDivider, toolBarTitle);
    }
    // Converts the numeric ID into its readable resource name so the message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

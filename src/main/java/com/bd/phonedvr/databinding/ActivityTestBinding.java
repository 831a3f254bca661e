/*
 * Inflates or wraps R.layout.activity_test and holds its views as typed fields. inflate builds the
 * view tree and hands its root to bind. bind looks up each child by id in a fixed order and either
 * returns a binding holding all of them or throws a NullPointerException naming the first id it
 * could not find. The fields are final and set once in the private constructor, so callers get a
 * binding only through inflate or bind.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binding for R.layout.activity_test; every child below is required, and the root must be a
 * ConstraintLayout.
 */
public final class ActivityTestBinding implements ViewBinding {
  /**
   * The layout's root, kept private and handed out through getRoot as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are named after the layout ids in camel case, so layout_btn becomes
   * layoutBtn, and are set only through bind.
   */
  @NonNull
  public final LinearLayout layoutBtn;

  @NonNull
  public final LinearLayout layoutPreview;

  @NonNull
  public final LinearLayout layoutRefresh;

  @NonNull
  public final LinearLayout layoutSignal;

  @NonNull
  public final LinearLayout layoutSsid;

  @NonNull
  public final MaterialTextView previewLimitTv;

  @NonNull
  public final AppCompatSeekBar previewSeekBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialTextView refreshLimitTv;

  @NonNull
  public final MaterialButton refreshNowBtn;

  @NonNull
  public final AppCompatSeekBar refreshSeekBar;

  @NonNull
  public final MaterialButton resetTestBtn;

  @NonNull
  public final MaterialTextView signalLimitTv;

  @NonNull
  public final AppCompatSeekBar signalSeekBar;

  @NonNull
  public final AppCompatEditText ssidPrefixEdit;

  @NonNull
  public final MaterialButton startTestBtn;

  @NonNull
  public final MaterialButton stopTestBtn;

  @NonNull
  public final MaterialButton toggleBtn;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * Private, so bind is the only way in; it receives the views bind has already found.
   */
  private ActivityTestBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutBtn,
      @NonNull LinearLayout layoutPreview,
      @NonNull LinearLayout layoutRefresh,
      @NonNull LinearLayout layoutSignal,
      @NonNull LinearLayout layoutSsid,
      @NonNull MaterialTextView previewLimitTv,
      @NonNull AppCompatSeekBar previewSeekBar,
      @NonNull RecyclerView recyclerView,
      @NonNull MaterialTextView refreshLimitTv,
      @NonNull MaterialButton refreshNowBtn,
      @NonNull AppCompatSeekBar refreshSeekBar,
      @NonNull MaterialButton resetTestBtn,
      @NonNull MaterialTextView signalLimitTv,
      @NonNull AppCompatSeekBar signalSeekBar,
      @NonNull AppCompatEditText ssidPrefixEdit,
      @NonNull MaterialButton startTestBtn,
      @NonNull MaterialButton stopTestBtn,
      @NonNull MaterialButton toggleBtn,
      @NonNull Toolbar toolBar,
      @NonNull View toolBarDivider,
      @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.layoutBtn = layoutBtn;
    this.layoutPreview = layoutPreview;
    this.layoutRefresh = layoutRefresh;
    this.layoutSignal = layoutSignal;
    this.layoutSsid = layoutSsid;
    this.previewLimitTv = previewLimitTv;
    this.previewSeekBar = previewSeekBar;
    this.recyclerView = recyclerView;
    this.refreshLimitTv = refreshLimitTv;
    this.refreshNowBtn = refreshNowBtn;
    this.refreshSeekBar = refreshSeekBar;
    this.resetTestBtn = resetTestBtn;
    this.signalLimitTv = signalLimitTv;
    this.signalSeekBar = signalSeekBar;
    this.ssidPrefixEdit = ssidPrefixEdit;
    this.startTestBtn = startTestBtn;
    this.stopTestBtn = stopTestBtn;
    this.toggleBtn = toggleBtn;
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
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated with attach false: a parent, when given, only supplies layout
    // params, and attaching is done by hand with addView. Either way bind gets the root view
    // itself rather than the parent.
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestBinding bind(@NonNull View rootView) {
    int id;
    // missingId is a labeled block: each lookup sets id first, and on a null result break jumps
    // past the return, with id still holding the id that failed. The checks run in field order, so
    // with two views missing, the one listed first, such as layout_btn before tool_bar, is
    // reported.
    missingId: {
      id = R.id.layout_btn;
      // findChildViewById returns null rather than throwing when no view has the id, which lets
      // each check fall through to break.
      LinearLayout layoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtn == null) {
        break missingId;
      }

      id = R.id.layout_preview;
      LinearLayout layoutPreview = ViewBindings.findChildViewById(rootView, id);
      if (layoutPreview == null) {
        break missingId;
      }

      id = R.id.layout_refresh;
      LinearLayout layoutRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutRefresh == null) {
        break missingId;
      }

      id = R.id.layout_signal;
      LinearLayout layoutSignal = ViewBindings.findChildViewById(rootView, id);
      if (layoutSignal == null) {
        break missingId;
      }

      id = R.id.layout_ssid;
      LinearLayout layoutSsid = ViewBindings.findChildViewById(rootView, id);
      if (layoutSsid == null) {
        break missingId;
      }

      id = R.id.preview_limit_tv;
      MaterialTextView previewLimitTv = ViewBindings.findChildViewById(rootView, id);
      if (previewLimitTv == null) {
        break missingId;
      }

      id = R.id.preview_seek_bar;
      AppCompatSeekBar previewSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (previewSeekBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_limit_tv;
      MaterialTextView refreshLimitTv = ViewBindings.findChildViewById(rootView, id);
      if (refreshLimitTv == null) {
        break missingId;
      }

      id = R.id.refresh_now_btn;
      MaterialButton refreshNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshNowBtn == null) {
        break missingId;
      }

      id = R.id.refresh_seek_bar;
      AppCompatSeekBar refreshSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (refreshSeekBar == null) {
        break missingId;
      }

      id = R.id.reset_test_btn;
      MaterialButton resetTestBtn = ViewBindings.findChildViewById(rootView, id);
      if (resetTestBtn == null) {
        break missingId;
      }

      id = R.id.signal_limit_tv;
      MaterialTextView signalLimitTv = ViewBindings.findChildViewById(rootView, id);
      if (signalLimitTv == null) {
        break missingId;
      }

      id = R.id.signal_seek_bar;
      AppCompatSeekBar signalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (signalSeekBar == null) {
        break missingId;
      }

      id = R.id.ssid_prefix_edit;
      AppCompatEditText ssidPrefixEdit = ViewBindings.findChildViewById(rootView, id);
      if (ssidPrefixEdit == null) {
        break missingId;
      }

      id = R.id.start_test_btn;
      MaterialButton startTestBtn = ViewBindings.findChildViewById(rootView, id);
      if (startTestBtn == null) {
        break missingId;
      }

      id = R.id.stop_test_btn;
      MaterialButton stopTestBtn = ViewBindings.findChildViewById(rootView, id);
      if (stopTestBtn == null) {
        break missingId;
      }

      id = R.id.toggle_btn;
      MaterialButton toggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (toggleBtn == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.tool_bar_divider;
      // The divider is looked up as a plain View, so a view of any type with that id passes.
      View toolBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolBarDivider == null) {
        break missingId;
      }

      id = R.id.tool_bar_title;
      TextView toolBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolBarTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups succeeded; the cast throws ClassCastException
      // when the layout's root is some other view type.
      return new ActivityTestBinding((ConstraintLayout) rootView, layoutBtn, layoutPreview,
          layoutRefresh, layoutSignal, layoutSsid, previewLimitTv, previewSeekBar, recyclerView,
          refreshLimitTv, refreshNowBtn, refreshSeekBar, resetTestBtn, signalLimitTv, signalSeekBar,
          ssidPrefixEdit, startTestBtn, stopTestBtn, toggleBtn, toolBar, toolBarDivider,
          toolBarTitle);
    }
    // getResourceName turns the failed id into its full resource name, such as
    // com.bd.phonedvr:id/layout_btn, for the message; it runs only on this failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is thrown as a NullPointerException, so a caller catching that type also catches
    // a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

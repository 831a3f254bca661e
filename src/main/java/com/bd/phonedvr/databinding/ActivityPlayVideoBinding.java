/*
 * Binds the video-playback screen's layout to thirty typed, public, final view fields plus a
 * private ConstraintLayout root. The fields include a seek bar, image buttons, text views, frame
 * and relative layouts, and a UILoadingView. Both inflate overloads inflate
 * R.layout.activity_play_video and route the root through bind, the single place where lookups
 * happen. bind checks each required id in alphabetical order of the id names and throws a
 * NullPointerException naming the first one absent. Only a complete set reaches the private
 * constructor, so no field of a returned binding is null. The root must be a ConstraintLayout,
 * since bind casts to it after all lookups pass.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.bd.phonedvr.widget.UILoadingView;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityPlayVideoBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the View given to bind, cast to ConstraintLayout once
   * every child lookup has passed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout actionLayout;

  @NonNull
  public final TextView altitudeTv;

  @NonNull
  public final ImageView bearingIv;

  @NonNull
  public final FrameLayout bottomView;

  @NonNull
  public final RelativeLayout coordinateView;

  /**
   * deleteBtn, downloadBtn, saveBtn, shareBtn and tipTv are typed MaterialTextView, while the
   * other text fields are plain TextView. The layout must use MaterialTextView, or a subclass,
   * under these five ids.
   */
  @NonNull
  public final MaterialTextView deleteBtn;

  @NonNull
  public final MaterialTextView downloadBtn;

  @NonNull
  public final ImageView downloadMapView;

  @NonNull
  public final ImageButton fullBackBtn;

  /**
   * Typed as UILoadingView, so the view under loading_iv must be that class or a subclass. The
   * binding stores the reference exactly as found and calls nothing on it.
   */
  @NonNull
  public final UILoadingView loadingIv;

  @NonNull
  public final RelativeLayout loadingLayout;

  @NonNull
  public final TextView loadingTip;

  @NonNull
  public final TextView loadingTv;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final RelativeLayout mapLayout;

  @NonNull
  public final FrameLayout mapViewContainer;

  @NonNull
  public final ImageButton orientationBtn;

  /**
   * ppBtn, fullBackBtn and orientationBtn are ImageButton. None has a listener or state set by the
   * binding.
   */
  @NonNull
  public final ImageButton ppBtn;

  @NonNull
  public final FrameLayout previewLayout;

  @NonNull
  public final MaterialTextView saveBtn;

  /**
   * The binding sets no range, progress or change listener on this bar and only keeps the
   * reference.
   */
  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final MaterialTextView shareBtn;

  @NonNull
  public final TextView speedTv;

  @NonNull
  public final RelativeLayout speedViewLayout;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final TextView timeLabel;

  @NonNull
  public final MaterialTextView tipTv;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * Private, so only bind creates instances, after checking all thirty views. The arguments must
   * stay in exactly the order bind passes them. Seven parameters are RelativeLayout and six are
   * TextView, so a swap among those would compile yet wire the wrong views.
   */
  private ActivityPlayVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout actionLayout, @NonNull TextView altitudeTv,
      @NonNull ImageView bearingIv, @NonNull FrameLayout bottomView,
      @NonNull RelativeLayout coordinateView, @NonNull MaterialTextView deleteBtn,
      @NonNull MaterialTextView downloadBtn, @NonNull ImageView downloadMapView,
      @NonNull ImageButton fullBackBtn, @NonNull UILoadingView loadingIv,
      @NonNull RelativeLayout loadingLayout, @NonNull TextView loadingTip,
      @NonNull TextView loadingTv, @NonNull RelativeLayout mainLayout,
      @NonNull RelativeLayout mapLayout, @NonNull FrameLayout mapViewContainer,
      @NonNull ImageButton orientationBtn, @NonNull ImageButton ppBtn,
      @NonNull FrameLayout previewLayout, @NonNull MaterialTextView saveBtn,
      @NonNull AppCompatSeekBar seekBar, @NonNull MaterialTextView shareBtn,
      @NonNull TextView speedTv, @NonNull RelativeLayout speedViewLayout,
      @NonNull RelativeLayout subLayout, @NonNull TextView timeLabel,
      @NonNull MaterialTextView tipTv, @NonNull Toolbar toolBar, @NonNull View toolBarDivider,
      @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.altitudeTv = altitudeTv;
    this.bearingIv = bearingIv;
    this.bottomView = bottomView;
    this.coordinateView = coordinateView;
    this.deleteBtn = deleteBtn;
    this.downloadBtn = downloadBtn;
    this.downloadMapView = downloadMapView;
    this.fullBackBtn = fullBackBtn;
    this.loadingIv = loadingIv;
    this.loadingLayout = loadingLayout;
    this.loadingTip = loadingTip;
    this.loadingTv = loadingTv;
    this.mainLayout = mainLayout;
    this.mapLayout = mapLayout;
    this.mapViewContainer = mapViewContainer;
    this.orientationBtn = orientationBtn;
    this.ppBtn = ppBtn;
    this.previewLayout = previewLayout;
    this.saveBtn = saveBtn;
    this.seekBar = seekBar;
    this.shareBtn = shareBtn;
    this.speedTv = speedTv;
    this.speedViewLayout = speedViewLayout;
    this.subLayout = subLayout;
    this.timeLabel = timeLabel;
    this.tipTv = tipTv;
    this.toolBar = toolBar;
    this.toolBarDivider = toolBarDivider;
    this.toolBarTitle = toolBarTitle;
  }

  /**
   * Returns the same root each call. When inflate was asked to attach, this is the view that was
   * added to the parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no parent LayoutParams and
   * nothing is attached.
   */
  @NonNull
  public static ActivityPlayVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root, which bind needs, instead
    // of parent. Attaching happens explicitly below.
    View root = inflater.inflate(R.layout.activity_play_video, parent, false);
    // A true attachToParent requires a non-null parent, because parent.addView is called directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayVideoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run in alphabetical order of the id names, from action_layout through
      // tool_bar_title. That order decides which view is reported when several are absent.
      id = R.id.action_layout;
      RelativeLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = R.id.altitude_tv;
      // Each typed assignment casts the generic lookup result. A view of another class under an id
      // throws ClassCastException here rather than being reported as missing.
      TextView altitudeTv = ViewBindings.findChildViewById(rootView, id);
      if (altitudeTv == null) {
        break missingId;
      }

      id = R.id.bearing_iv;
      ImageView bearingIv = ViewBindings.findChildViewById(rootView, id);
      if (bearingIv == null) {
        break missingId;
      }

      id = R.id.bottom_view;
      FrameLayout bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.coordinate_view;
      RelativeLayout coordinateView = ViewBindings.findChildViewById(rootView, id);
      if (coordinateView == null) {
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

      id = R.id.download_map_view;
      ImageView downloadMapView = ViewBindings.findChildViewById(rootView, id);
      if (downloadMapView == null) {
        break missingId;
      }

      id = R.id.full_back_btn;
      ImageButton fullBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullBackBtn == null) {
        break missingId;
      }

      id = R.id.loading_iv;
      // If the view under loading_iv is not a UILoadingView, the cast inserted for this assignment
      // fails before the null check runs.
      UILoadingView loadingIv = ViewBindings.findChildViewById(rootView, id);
      if (loadingIv == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      RelativeLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loading_tip;
      TextView loadingTip = ViewBindings.findChildViewById(rootView, id);
      if (loadingTip == null) {
        break missingId;
      }

      id = R.id.loading_tv;
      TextView loadingTv = ViewBindings.findChildViewById(rootView, id);
      if (loadingTv == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.map_layout;
      // map_layout and map_view_container are two separate required ids. Having only one of them
      // still ends in the missing-view error for the other.
      RelativeLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.map_view_container;
      FrameLayout mapViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapViewContainer == null) {
        break missingId;
      }

      id = R.id.orientation_btn;
      ImageButton orientationBtn = ViewBindings.findChildViewById(rootView, id);
      if (orientationBtn == null) {
        break missingId;
      }

      id = R.id.pp_btn;
      ImageButton ppBtn = ViewBindings.findChildViewById(rootView, id);
      if (ppBtn == null) {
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

      id = R.id.seek_bar;
      // The view under seek_bar must be an AppCompatSeekBar instance for this typed assignment to
      // succeed.
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.share_btn;
      MaterialTextView shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.speed_tv;
      TextView speedTv = ViewBindings.findChildViewById(rootView, id);
      if (speedTv == null) {
        break missingId;
      }

      id = R.id.speed_view_layout;
      RelativeLayout speedViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (speedViewLayout == null) {
        break missingId;
      }

      id = R.id.sub_layout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.time_label;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.tip_tv;
      // tip_tv is looked up as MaterialTextView, unlike loading_tip, loading_tv, speed_tv and
      // time_label, which only need to be TextView.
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

      // Runs only after all thirty lookups returned non-null. The ConstraintLayout cast is the
      // final check and throws ClassCastException for any other root type.
      return new ActivityPlayVideoBinding((ConstraintLayout) rootView, actionLayout, altitudeTv,
          bearingIv, bottomView, coordinateView, deleteBtn, downloadBtn, downloadMapView,
          fullBackBtn, loadingIv, loadingLayout, loadingTip, loadingTv, mainLayout, mapLayout,
          mapViewContainer, orientationBtn, ppBtn, previewLayout, saveBtn, seekBar, shareBtn,
          speedTv, speedViewLayout, subLayout, timeLabel, tipTv, toolBar, toolBarDivider,
          toolBarTitle);
    }
    // id holds the id whose lookup failed. For example, if action_layout is absent, the message
    // names action_layout even if later ids are missing too, because the block was left at the
    // first break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

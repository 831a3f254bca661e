/*
 * Binds the views of the activity_dvr_preview layout to typed, non-null fields so callers reach
 * them without repeated lookups. The inflate overloads inflate that layout, optionally add it to a
 * parent, and hand its root to bind; bind can also be called on a root that was inflated
 * elsewhere. bind searches below the root for each expected id in a fixed order, and calls the
 * private constructor only when every one was found. A missing view ends the search with a
 * NullPointerException naming that id, so a layout that drops or renames one of these ids fails at
 * bind time rather than when the field is first used.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.material.textview.MaterialTextView;

public final class ActivityDvrPreviewBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; its type is ConstraintLayout because bind casts the
   * layout's root to that type before storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are final and set once by the constructor; bind reaches the constructor only
   * after every lookup returned a view, so none of them is null in a built binding.
   */
  @NonNull
  public final TextView altitudeTv;

  @NonNull
  public final ImageButton audioBtn;

  @NonNull
  public final ImageView bearingIv;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final LinearLayout brightnessLayout;

  @NonNull
  public final View centerView;

  @NonNull
  public final RelativeLayout coordinateView;

  @NonNull
  public final ImageView downloadMapView;

  @NonNull
  public final ImageButton fullAudioBtn;

  @NonNull
  public final ImageButton fullBackBtn;

  @NonNull
  public final ImageButton fullPhotoBtn;

  @NonNull
  public final ImageButton fullVideoBtn;

  @NonNull
  public final LinearLayout fullVideoPhotoLayout;

  @NonNull
  public final MaterialTextView goPlaybackLayout;

  @NonNull
  public final MaterialTextView goSettingsLayout;

  @NonNull
  public final ImageView gpsSignalIv;

  @NonNull
  public final ImageView lightImageView;

  @NonNull
  public final ImageView lockImageView;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final ImageView mapGoPlaybackLayout;

  @NonNull
  public final ImageView mapGoSettingsLayout;

  @NonNull
  public final RelativeLayout mapLayout;

  @NonNull
  public final ImageButton mapPhotoBtn;

  @NonNull
  public final ImageButton mapVideoBtn;

  @NonNull
  public final FrameLayout mapViewContainer;

  @NonNull
  public final RelativeLayout mapViewLayout;

  @NonNull
  public final ImageView modeImageView;

  @NonNull
  public final ImageButton orientationBtn;

  @NonNull
  public final ImageButton photoBtn;

  @NonNull
  public final FrameLayout previewLayout;

  @NonNull
  public final ImageButton previewSwitchBtn;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView speedTv;

  @NonNull
  public final RelativeLayout speedViewLayout;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final TextView tipBtn;

  @NonNull
  public final ImageView toggleMapView;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView toolBarTitle;

  @NonNull
  public final ImageButton videoBtn;

  /**
   * Private, so instances come only from bind; it stores the references without checking them and
   * relies on bind's null checks.
   */
  private ActivityDvrPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView altitudeTv, @NonNull ImageButton audioBtn, @NonNull ImageView bearingIv,
      @NonNull LinearLayout bottomLayout, @NonNull LinearLayout brightnessLayout,
      @NonNull View centerView, @NonNull RelativeLayout coordinateView,
      @NonNull ImageView downloadMapView, @NonNull ImageButton fullAudioBtn,
      @NonNull ImageButton fullBackBtn, @NonNull ImageButton fullPhotoBtn,
      @NonNull ImageButton fullVideoBtn, @NonNull LinearLayout fullVideoPhotoLayout,
      @NonNull MaterialTextView goPlaybackLayout, @NonNull MaterialTextView goSettingsLayout,
      @NonNull ImageView gpsSignalIv, @NonNull ImageView lightImageView,
      @NonNull ImageView lockImageView, @NonNull RelativeLayout mainLayout,
      @NonNull ImageView mapGoPlaybackLayout, @NonNull ImageView mapGoSettingsLayout,
      @NonNull RelativeLayout mapLayout, @NonNull ImageButton mapPhotoBtn,
      @NonNull ImageButton mapVideoBtn, @NonNull FrameLayout mapViewContainer,
      @NonNull RelativeLayout mapViewLayout, @NonNull ImageView modeImageView,
      @NonNull ImageButton orientationBtn, @NonNull ImageButton photoBtn,
      @NonNull FrameLayout previewLayout, @NonNull ImageButton previewSwitchBtn,
      @NonNull AppCompatSeekBar seekBar, @NonNull TextView speedTv,
      @NonNull RelativeLayout speedViewLayout, @NonNull RelativeLayout subLayout,
      @NonNull TextView tipBtn, @NonNull ImageView toggleMapView, @NonNull Toolbar toolBar,
      @NonNull TextView toolBarTitle, @NonNull ImageButton videoBtn) {
    this.rootView = rootView;
    this.altitudeTv = altitudeTv;
    this.audioBtn = audioBtn;
    this.bearingIv = bearingIv;
    this.bottomLayout = bottomLayout;
    this.brightnessLayout = brightnessLayout;
    this.centerView = centerView;
    this.coordinateView = coordinateView;
    this.downloadMapView = downloadMapView;
    this.fullAudioBtn = fullAudioBtn;
    this.fullBackBtn = fullBackBtn;
    this.fullPhotoBtn = fullPhotoBtn;
    this.fullVideoBtn = fullVideoBtn;
    this.fullVideoPhotoLayout = fullVideoPhotoLayout;
    this.goPlaybackLayout = goPlaybackLayout;
    this.goSettingsLayout = goSettingsLayout;
    this.gpsSignalIv = gpsSignalIv;
    this.lightImageView = lightImageView;
    this.lockImageView = lockImageView;
    this.mainLayout = mainLayout;
    this.mapGoPlaybackLayout = mapGoPlaybackLayout;
    this.mapGoSettingsLayout = mapGoSettingsLayout;
    this.mapLayout = mapLayout;
    this.mapPhotoBtn = mapPhotoBtn;
    this.mapVideoBtn = mapVideoBtn;
    this.mapViewContainer = mapViewContainer;
    this.mapViewLayout = mapViewLayout;
    this.modeImageView = modeImageView;
    this.orientationBtn = orientationBtn;
    this.photoBtn = photoBtn;
    this.previewLayout = previewLayout;
    this.previewSwitchBtn = previewSwitchBtn;
    this.seekBar = seekBar;
    this.speedTv = speedTv;
    this.speedViewLayout = speedViewLayout;
    this.subLayout = subLayout;
    this.tipBtn = tipBtn;
    this.toggleMapView = toggleMapView;
    this.toolBar = toolBar;
    this.toolBarTitle = toolBarTitle;
    this.videoBtn = videoBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that bind received, the view under which all the public fields were
    // found.
    return rootView;
  }

  @NonNull
  public static ActivityDvrPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters generated from a container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  /**
   * Passing attachToParent as true needs a non-null parent, because the root is then added to it
   * directly.
   */
  @NonNull
  public static ActivityDvrPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the returned view is the layout's own root, with layout
    // parameters taken from parent when one is given, rather than the parent itself, which is what
    // bind must receive.
    View root = inflater.inflate(R.layout.activity_dvr_preview, parent, false);
    if (attachToParent) {
      // addView appends the root as the last child of parent, using the layout parameters the
      // inflater generated from parent.
      parent.addView(root);
    }
    // Any exception from bind propagates after the root has already been added to parent when
    // attachToParent is true.
    return bind(root);
  }

  @NonNull
  public static ActivityDvrPreviewBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is declared outside the labeled block so that, after a break, it still holds the resource
    // id of the lookup that failed; each step writes id before searching.
    missingId: {
      // Lookups run in a fixed order, alphabetical by field name; for example, if both audio_btn
      // and video_btn are absent, the break happens at audio_btn and only that name is reported.
      id = R.id.altitude_tv;
      // findChildViewById searches the root's descendants, not the root itself, so an id placed on
      // the root element would not be found; the generic result is cast to TextView at this
      // assignment, so a view of another class under this id throws ClassCastException instead of
      // breaking out.
      TextView altitudeTv = ViewBindings.findChildViewById(rootView, id);
      // A null result means no descendant has this id; the break skips every later lookup and the
      // constructor call.
      if (altitudeTv == null) {
        break missingId;
      }

      id = R.id.audio_btn;
      ImageButton audioBtn = ViewBindings.findChildViewById(rootView, id);
      if (audioBtn == null) {
        break missingId;
      }

      id = R.id.bearing_iv;
      ImageView bearingIv = ViewBindings.findChildViewById(rootView, id);
      if (bearingIv == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.brightness_layout;
      LinearLayout brightnessLayout = ViewBindings.findChildViewById(rootView, id);
      if (brightnessLayout == null) {
        break missingId;
      }

      id = R.id.center_view;
      // Typed as plain View, so this step accepts any widget class under center_view.
      View centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.coordinate_view;
      RelativeLayout coordinateView = ViewBindings.findChildViewById(rootView, id);
      if (coordinateView == null) {
        break missingId;
      }

      id = R.id.download_map_view;
      ImageView downloadMapView = ViewBindings.findChildViewById(rootView, id);
      if (downloadMapView == null) {
        break missingId;
      }

      id = R.id.full_audio_btn;
      ImageButton fullAudioBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullAudioBtn == null) {
        break missingId;
      }

      id = R.id.full_back_btn;
      ImageButton fullBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullBackBtn == null) {
        break missingId;
      }

      id = R.id.full_photo_btn;
      ImageButton fullPhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullPhotoBtn == null) {
        break missingId;
      }

      id = R.id.full_video_btn;
      ImageButton fullVideoBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullVideoBtn == null) {
        break missingId;
      }

      id = R.id.full_video_photo_layout;
      LinearLayout fullVideoPhotoLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullVideoPhotoLayout == null) {
        break missingId;
      }

      id = R.id.go_playback_layout;
      // MaterialTextView requires that class or a subclass under go_playback_layout; a plain
      // TextView there would fail the cast at this assignment.
      MaterialTextView goPlaybackLayout = ViewBindings.findChildViewById(rootView, id);
      if (goPlaybackLayout == null) {
        break missingId;
      }

      id = R.id.go_settings_layout;
      MaterialTextView goSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (goSettingsLayout == null) {
        break missingId;
      }

      id = R.id.gps_signal_iv;
      ImageView gpsSignalIv = ViewBindings.findChildViewById(rootView, id);
      if (gpsSignalIv == null) {
        break missingId;
      }

      id = R.id.light_image_view;
      ImageView lightImageView = ViewBindings.findChildViewById(rootView, id);
      if (lightImageView == null) {
        break missingId;
      }

      id = R.id.lock_image_view;
      ImageView lockImageView = ViewBindings.findChildViewById(rootView, id);
      if (lockImageView == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.map_go_playback_layout;
      ImageView mapGoPlaybackLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapGoPlaybackLayout == null) {
        break missingId;
      }

      id = R.id.map_go_settings_layout;
      ImageView mapGoSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapGoSettingsLayout == null) {
        break missingId;
      }

      id = R.id.map_layout;
      RelativeLayout mapLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.map_photo_btn;
      ImageButton mapPhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (mapPhotoBtn == null) {
        break missingId;
      }

      id = R.id.map_video_btn;
      ImageButton mapVideoBtn = ViewBindings.findChildViewById(rootView, id);
      if (mapVideoBtn == null) {
        break missingId;
      }

      id = R.id.map_view_container;
      FrameLayout mapViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapViewContainer == null) {
        break missingId;
      }

      id = R.id.map_view_layout;
      RelativeLayout mapViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapViewLayout == null) {
        break missingId;
      }

      id = R.id.mode_image_view;
      ImageView modeImageView = ViewBindings.findChildViewById(rootView, id);
      if (modeImageView == null) {
        break missingId;
      }

      id = R.id.orientation_btn;
      ImageButton orientationBtn = ViewBindings.findChildViewById(rootView, id);
      if (orientationBtn == null) {
        break missingId;
      }

      id = R.id.photo_btn;
      ImageButton photoBtn = ViewBindings.findChildViewById(rootView, id);
      if (photoBtn == null) {
        break missingId;
      }

      id = R.id.preview_layout;
      FrameLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.preview_switch_btn;
      ImageButton previewSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (previewSwitchBtn == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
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

      id = R.id.tip_btn;
      TextView tipBtn = ViewBindings.findChildViewById(rootView, id);
      if (tipBtn == null) {
        break missingId;
      }

      id = R.id.toggle_map_view;
      ImageView toggleMapView = ViewBindings.findChildViewById(rootView, id);
      if (toggleMapView == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      // This is the AppCompat Toolbar class, so a platform android.widget.Toolbar under tool_bar
      // would fail the cast here.
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.tool_bar_title;
      TextView toolBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolBarTitle == null) {
        break missingId;
      }

      id = R.id.video_btn;
      // Last lookup; if it fails, id still holds R.id.video_btn when control reaches the message
      // code below.
      ImageButton videoBtn = ViewBindings.findChildViewById(rootView, id);
      if (videoBtn == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast to ConstraintLayout last, so a
      // wrong root type surfaces as ClassCastException only after all ids were found.
      return new ActivityDvrPreviewBinding((ConstraintLayout) rootView, altitudeTv, audioBtn,
          bearingIv, bottomLayout, brightnessLayout, centerView, coordinateView, downloadMapView,
          fullAudioBtn, fullBackBtn, fullPhotoBtn, fullVideoBtn, fullVideoPhotoLayout,
          goPlaybackLayout, goSettingsLayout, gpsSignalIv, lightImageView, lockImageView,
          mainLayout, mapGoPlaybackLayout, mapGoSettingsLayout, mapLayout, mapPhotoBtn,
          mapVideoBtn, mapViewContainer, mapViewLayout, modeImageView, orientationBtn, photoBtn,
          previewLayout, previewSwitchBtn, seekBar, speedTv, speedViewLayout, subLayout, tipBtn,
          toggleMapView, toolBar, toolBarTitle, videoBtn);
    }
    // Runs only after a break; getResourceName gives the full package:type/entry form, so a
    // missing seek_bar is reported as the app package followed by :id/seek_bar.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

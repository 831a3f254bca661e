/*
 * Binds the album tab layout's toolbar, three count texts and three matching containers to typed
 * fields. The inflate overloads create the layout and delegate to bind. bind looks up eight
 * children by id in a fixed order, event, photo and video pairs first and the toolbar views last,
 * then builds the holder. The first id it cannot find stops binding with an exception naming it.
 * getRoot returns the ConstraintLayout root.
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

/**
 * Each count text is paired with the container holding it (event, photo and video), and every
 * field is non-null after bind.
 */
public final class FragmentTabAlbumBinding implements ViewBinding {
  /**
   * Root of the tab's tree, exposed through getRoot while the child views are public final fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView tabAlbumEventCount;

  @NonNull
  public final RelativeLayout tabAlbumEventLayout;

  @NonNull
  public final MaterialTextView tabAlbumPhotoCount;

  @NonNull
  public final RelativeLayout tabAlbumPhotoLayout;

  @NonNull
  public final MaterialTextView tabAlbumVideoCount;

  @NonNull
  public final RelativeLayout tabAlbumVideoLayout;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * Private; bind calls it only after all eight lookups returned a view, so no field is stored as
   * null.
   */
  private FragmentTabAlbumBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView tabAlbumEventCount, @NonNull RelativeLayout tabAlbumEventLayout,
      @NonNull MaterialTextView tabAlbumPhotoCount, @NonNull RelativeLayout tabAlbumPhotoLayout,
      @NonNull MaterialTextView tabAlbumVideoCount, @NonNull RelativeLayout tabAlbumVideoLayout,
      @NonNull Toolbar toolBar, @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.tabAlbumEventCount = tabAlbumEventCount;
    this.tabAlbumEventLayout = tabAlbumEventLayout;
    this.tabAlbumPhotoCount = tabAlbumPhotoCount;
    this.tabAlbumPhotoLayout = tabAlbumPhotoLayout;
    this.tabAlbumVideoCount = tabAlbumVideoCount;
    this.tabAlbumVideoLayout = tabAlbumVideoLayout;
    this.toolBar = toolBar;
    this.toolBarTitle = toolBarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attaching, so the root comes back detached with no container-derived
   * layout params.
   */
  @NonNull
  public static FragmentTabAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches, which keeps the return value the root instead of the parent; addView
   * then attaches it when attachToParent is true, failing if the parent is null.
   */
  @NonNull
  public static FragmentTabAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_tab_album, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: a ConstraintLayout root holding all eight ids; any other root type fails at the
   * cast.
   */
  @NonNull
  public static FragmentTabAlbumBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    // The eight lookups run in field order and each null result breaks out of this block; for
    // example, if tab_album_photo_layout is absent, the two event views and the photo count were
    // found, id equals tab_album_photo_layout, and the remaining four ids are never checked.
    missingId: {
      id = R.id.tab_album_event_count;
      MaterialTextView tabAlbumEventCount = ViewBindings.findChildViewById(rootView, id);
      if (tabAlbumEventCount == null) {
        break missingId;
      }

      id = R.id.tab_album_event_layout;
      RelativeLayout tabAlbumEventLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabAlbumEventLayout == null) {
        break missingId;
      }

      id = R.id.tab_album_photo_count;
      MaterialTextView tabAlbumPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (tabAlbumPhotoCount == null) {
        break missingId;
      }

      id = R.id.tab_album_photo_layout;
      RelativeLayout tabAlbumPhotoLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabAlbumPhotoLayout == null) {
        break missingId;
      }

      id = R.id.tab_album_video_count;
      MaterialTextView tabAlbumVideoCount = ViewBindings.findChildViewById(rootView, id);
      if (tabAlbumVideoCount == null) {
        break missingId;
      }

      id = R.id.tab_album_video_layout;
      RelativeLayout tabAlbumVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabAlbumVideoLayout == null) {
        break missingId;
      }

      id = R.id.tool_bar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.tool_bar_title;
      TextView toolBarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolBarTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the arguments follow the constructor's order.
      return new FragmentTabAlbumBinding((ConstraintLayout) rootView, tabAlbumEventCount,
          tabAlbumEventLayout, tabAlbumPhotoCount, tabAlbumPhotoLayout, tabAlbumVideoCount,
          tabAlbumVideoLayout, toolBar, toolBarTitle);
    }
    // Turns the failed id into package:id/entry so the exception names the missing view rather
    // than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

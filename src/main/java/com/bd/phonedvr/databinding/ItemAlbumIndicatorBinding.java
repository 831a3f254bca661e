/*
 * Binds the item_album_indicator layout to typed fields: a check box, two ImageViews and two text
 * labels under a FrameLayout root. The inflate overloads inflate the layout, add it to a parent
 * only when asked, and pass the root to bind. bind looks up the five children in a fixed order:
 * checkbox, download_tip, name_label, thumbnail, time_label. It stops at the first one missing and
 * throws a NullPointerException naming it, and constructs the binding only when all five exist.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

public final class ItemAlbumIndicatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final ImageView downloadTip;

  @NonNull
  public final MaterialTextView nameLabel;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final MaterialTextView timeLabel;

  /**
   * Only bind calls this, after every argument has been checked for null.
   */
  private ItemAlbumIndicatorBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCheckBox checkbox, @NonNull ImageView downloadTip,
      @NonNull MaterialTextView nameLabel, @NonNull ImageView thumbnail,
      @NonNull MaterialTextView timeLabel) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.downloadTip = downloadTip;
    this.nameLabel = nameLabel;
    this.thumbnail = thumbnail;
    this.timeLabel = timeLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlbumIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlbumIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the returned view is the FrameLayout root that bind casts.
    View root = inflater.inflate(R.layout.item_album_indicator, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlbumIndicatorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Breaking out of this block on any failed lookup skips the constructor entirely.
    missingId: {
      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.download_tip;
      ImageView downloadTip = ViewBindings.findChildViewById(rootView, id);
      if (downloadTip == null) {
        break missingId;
      }

      id = R.id.name_label;
      MaterialTextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.time_label;
      MaterialTextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      // All five children were found by this point; the root cast still throws ClassCastException
      // if the root is not a FrameLayout.
      return new ItemAlbumIndicatorBinding((FrameLayout) rootView, checkbox, downloadTip,
          nameLabel, thumbnail, timeLabel);
    }
    // Example: with checkbox and download_tip present but name_label absent, the third check
    // breaks out with id equal to R.id.name_label, and thumbnail and time_label are never looked
    // up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of one download-list row, so callers read fields instead of
 * looking views up by ID. Both inflate overloads end in bind. bind looks up the six children under
 * the given root in a fixed order and builds the binding from them. The first child it cannot find
 * stops the lookup with an exception that names that child's ID. Every field is final, so a
 * binding never changes after bind returns it.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.textview.MaterialTextView;

/**
 * Binding for R.layout.item_download_file; all six children are required, and the root must be a
 * ConstraintLayout.
 */
public final class ItemDownloadFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout ctrlLayout;

  @NonNull
  public final MaterialTextView datetimeLabel;

  @NonNull
  public final MaterialTextView nameLabel;

  @NonNull
  public final MaterialTextView sizeLabel;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final MaterialTextView tipTv;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * has returned a view.
   */
  private ItemDownloadFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout ctrlLayout, @NonNull MaterialTextView datetimeLabel,
      @NonNull MaterialTextView nameLabel, @NonNull MaterialTextView sizeLabel,
      @NonNull ImageView thumbnail, @NonNull MaterialTextView tipTv) {
    this.rootView = rootView;
    this.ctrlLayout = ctrlLayout;
    this.datetimeLabel = datetimeLabel;
    this.nameLabel = nameLabel;
    this.sizeLabel = sizeLabel;
    this.thumbnail = thumbnail;
    this.tipTv = tipTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This is the same view that was passed to bind, already cast to ConstraintLayout there.
    return rootView;
  }

  @NonNull
  public static ItemDownloadFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the XML root have nothing to generate LayoutParams
    // from and are dropped; the caller sets params when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDownloadFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, so the returned view is the layout root that bind needs
    // rather than the parent. The parent still provides the root's LayoutParams, and the root is
    // added by hand below when the caller asked for that.
    View root = inflater.inflate(R.layout.item_download_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDownloadFileBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names the child that was not
    // found.
    int id;
    // A break from this labeled block skips the return and lands on the throw below.
    missingId: {
      id = R.id.ctrl_layout;
      FrameLayout ctrlLayout = ViewBindings.findChildViewById(rootView, id);
      if (ctrlLayout == null) {
        break missingId;
      }

      id = R.id.datetime_label;
      MaterialTextView datetimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (datetimeLabel == null) {
        break missingId;
      }

      id = R.id.name_label;
      MaterialTextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.size_label;
      MaterialTextView sizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeLabel == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.tip_tv;
      MaterialTextView tipTv = ViewBindings.findChildViewById(rootView, id);
      if (tipTv == null) {
        break missingId;
      }

      // The cast succeeds only for a ConstraintLayout root; any other root type fails here with
      // ClassCastException rather than the NullPointerException below.
      return new ItemDownloadFileBinding((ConstraintLayout) rootView, ctrlLayout, datetimeLabel,
          nameLabel, sizeLabel, thumbnail, tipTv);
    }
    // getResourceName gives the "package:type/name" form of the ID for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

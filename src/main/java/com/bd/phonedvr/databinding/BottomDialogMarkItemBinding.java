/*
 * Binds a row layout with a mark image and a name label to typed fields. The inflate overloads
 * create the row and pass its root to bind. bind finds both children by id and builds the holder,
 * or throws naming the first id it could not find. getRoot returns the RelativeLayout root.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;

public final class BottomDialogMarkItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView mark;

  @NonNull
  public final TextView nameLabel;

  /**
   * Private constructor; bind supplies the root and both children after confirming they exist.
   */
  private BottomDialogMarkItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageView mark,
      @NonNull TextView nameLabel) {
    this.rootView = rootView;
    this.mark = mark;
    this.nameLabel = nameLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomDialogMarkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation; the row is attached by addView, and
   * only when attachToParent is true, so list-style callers can keep it detached.
   */
  @NonNull
  public static BottomDialogMarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_dialog_mark_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a RelativeLayout root holding mark and name_label; a different root type fails at the
   * cast.
   */
  @NonNull
  public static BottomDialogMarkItemBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    // A missing mark breaks out at once, so name_label is not checked and the message names mark.
    missingId: {
      id = R.id.mark;
      ImageView mark = ViewBindings.findChildViewById(rootView, id);
      if (mark == null) {
        break missingId;
      }

      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      return new BottomDialogMarkItemBinding((RelativeLayout) rootView, mark, nameLabel);
    }
    // Converts the failing id to its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the layout built around a QR code image to typed, final fields. The inflate
 * overloads create the layout and delegate to bind. bind resolves the eight required children by
 * id, one after another, and passes them with the root to the private constructor. It throws as
 * soon as one id is absent, naming that id, so a returned binding always has all fields non-null.
 * getRoot exposes the ConstraintLayout root.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityWechatBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; kept private, unlike the child fields, which are public and
   * final.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView helpLabel;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final ImageView qrCodeIv;

  @NonNull
  public final RelativeLayout qrCodeLayout;

  @NonNull
  public final MaterialButton saveQrCodeBtn;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * Only bind calls this, after all eight lookups succeeded, so no field is ever stored as null.
   */
  private ActivityWechatBinding(@NonNull ConstraintLayout rootView, @NonNull TextView helpLabel,
      @NonNull TextView infoLabel, @NonNull ImageView qrCodeIv,
      @NonNull RelativeLayout qrCodeLayout, @NonNull MaterialButton saveQrCodeBtn,
      @NonNull Toolbar toolBar, @NonNull View toolBarDivider, @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.helpLabel = helpLabel;
    this.infoLabel = infoLabel;
    this.qrCodeIv = qrCodeIv;
    this.qrCodeLayout = qrCodeLayout;
    this.saveQrCodeBtn = saveQrCodeBtn;
    this.toolBar = toolBar;
    this.toolBarDivider = toolBarDivider;
    this.toolBarTitle = toolBarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with a null parent and no attaching; the root is left detached and carries no
   * parent-derived layout params.
   */
  @NonNull
  public static ActivityWechatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes false for attach so the root is returned rather than the parent;
   * attaching is done here by addView when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static ActivityWechatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wechat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a ConstraintLayout root; any other root type fails at the cast in the return even
   * when all children exist.
   */
  @NonNull
  public static ActivityWechatBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    // Breaking from this block is the only way to reach the throw below; id at that point is the
    // one whose lookup returned null, for example save_qr_code_btn when that button is absent
    // while the five earlier ids were found.
    missingId: {
      id = R.id.help_label;
      TextView helpLabel = ViewBindings.findChildViewById(rootView, id);
      if (helpLabel == null) {
        break missingId;
      }

      id = R.id.info_label;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.qr_code_iv;
      ImageView qrCodeIv = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeIv == null) {
        break missingId;
      }

      id = R.id.qr_code_layout;
      RelativeLayout qrCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeLayout == null) {
        break missingId;
      }

      id = R.id.save_qr_code_btn;
      MaterialButton saveQrCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveQrCodeBtn == null) {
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

      // Reached only when all eight lookups found a view; the cast enforces the root type.
      return new ActivityWechatBinding((ConstraintLayout) rootView, helpLabel, infoLabel, qrCodeIv,
          qrCodeLayout, saveQrCodeBtn, toolBar, toolBarDivider, toolBarTitle);
    }
    // getResourceName expands the id to package:id/entry so the exception text names the missing
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the activity_about_us layout so callers can reach them
 * without looking each one up again. Either inflate overload turns the layout resource into a view
 * tree and passes its root to bind. bind finds fifteen child views by ID in a fixed order and
 * hands them to the private constructor. A binding exists only when every one of those views was
 * found; otherwise bind throws and nothing is returned. All fields are final and set once, so each
 * binding stays tied to the single tree it was built from.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;
import com.bd.phonedvr.widget.UIProgressBar;

public final class ActivityAboutUsBinding implements ViewBinding {
  /**
   * The layout's top view. Its type is ConstraintLayout because bind casts the given root to that
   * class, and outside code reaches it only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView appVersion;

  @NonNull
  public final UIProgressBar circle;

  @NonNull
  public final LinearLayout companyLayout;

  @NonNull
  public final RelativeLayout logoLayout;

  @NonNull
  public final TextView privacyPolicyClick;

  @NonNull
  public final ImageView right;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  @NonNull
  public final RelativeLayout updateLayout;

  @NonNull
  public final View updateLayoutDivider;

  @NonNull
  public final RelativeLayout wechatLayout;

  @NonNull
  public final View wechatLayoutDivider;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling here.
   */
  private ActivityAboutUsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appIcon,
      @NonNull TextView appName, @NonNull TextView appVersion, @NonNull UIProgressBar circle,
      @NonNull LinearLayout companyLayout, @NonNull RelativeLayout logoLayout,
      @NonNull TextView privacyPolicyClick, @NonNull ImageView right, @NonNull Toolbar toolBar,
      @NonNull View toolBarDivider, @NonNull TextView toolBarTitle,
      @NonNull RelativeLayout updateLayout, @NonNull View updateLayoutDivider,
      @NonNull RelativeLayout wechatLayout, @NonNull View wechatLayoutDivider) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.appVersion = appVersion;
    this.circle = circle;
    this.companyLayout = companyLayout;
    this.logoLayout = logoLayout;
    this.privacyPolicyClick = privacyPolicyClick;
    this.right = right;
    this.toolBar = toolBar;
    this.toolBarDivider = toolBarDivider;
    this.toolBarTitle = toolBarTitle;
    this.updateLayout = updateLayout;
    this.updateLayoutDivider = updateLayoutDivider;
    this.wechatLayout = wechatLayout;
    this.wechatLayoutDivider = wechatLayoutDivider;
  }

  /**
   * Returns the same root view that bind received; it does not inflate again or wrap the view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the new tree is left unattached and the layout's root
   * element has no container to resolve its layout parameters against.
   */
  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutUsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view by hand afterwards. This way
    // parent still supplies layout parameters, and the value returned is the layout's own root
    // rather than parent.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    // When attachToParent is true, parent must be non-null. The one-argument overload can pass
    // null only because it also passes false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The labeled block lets any failed lookup jump straight to the error path. At that point id
   * still holds the ID that was not found.
   */
  @NonNull
  public static ActivityAboutUsBinding bind(@NonNull View rootView) {
    // Declared outside the block so its last assigned value survives the break and names the
    // missing view.
    int id;
    missingId: {
      // The first missing ID ends the search, so the error names only that view even if later ones
      // are also absent.
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      id = R.id.circle;
      UIProgressBar circle = ViewBindings.findChildViewById(rootView, id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.company_layout;
      LinearLayout companyLayout = ViewBindings.findChildViewById(rootView, id);
      if (companyLayout == null) {
        break missingId;
      }

      id = R.id.logo_layout;
      RelativeLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.privacy_policy_click;
      TextView privacyPolicyClick = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyClick == null) {
        break missingId;
      }

      id = R.id.right;
      ImageView right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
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

      id = R.id.update_layout;
      RelativeLayout updateLayout = ViewBindings.findChildViewById(rootView, id);
      if (updateLayout == null) {
        break missingId;
      }

      id = R.id.update_layout_divider;
      View updateLayoutDivider = ViewBindings.findChildViewById(rootView, id);
      if (updateLayoutDivider == null) {
        break missingId;
      }

      id = R.id.wechat_layout;
      RelativeLayout wechatLayout = ViewBindings.findChildViewById(rootView, id);
      if (wechatLayout == null) {
        break missingId;
      }

      id = R.id.wechat_layout_divider;
      View wechatLayoutDivider = ViewBindings.findChildViewById(rootView, id);
      if (wechatLayoutDivider == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ActivityAboutUsBinding((ConstraintLayout) rootView, appIcon, appName, appVersion,
          circle, companyLayout, logoLayout, privacyPolicyClick, right, toolBar, toolBarDivider,
          toolBarTitle, updateLayout, updateLayoutDivider, wechatLayout, wechatLayoutDivider);
    }
    // getResourceName gives the full package:type/entry form. For example, a missing app_name is
    // reported as com.bd.phonedvr:id/app_name rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the fragment_tab_more layout to typed fields: an ImageView and two LinearLayouts under a
 * ConstraintLayout root. Callers either inflate the layout through one of the two inflate methods,
 * which both end in bind, or pass an already inflated view straight to bind. bind resolves each
 * required child by ID in a fixed order. It builds the binding only when all three exist, and
 * otherwise throws naming the first absent ID.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;

public final class FragmentTabMoreBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgIv;

  @NonNull
  public final LinearLayout moreAboutUsLayout;

  @NonNull
  public final LinearLayout moreAppSettingsLayout;

  private FragmentTabMoreBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgIv,
      @NonNull LinearLayout moreAboutUsLayout, @NonNull LinearLayout moreAppSettingsLayout) {
    this.rootView = rootView;
    this.bgIv = bgIv;
    this.moreAboutUsLayout = moreAboutUsLayout;
    this.moreAppSettingsLayout = moreAppSettingsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout parameters from XML are not matched to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params for that
    // parent but leaves the adding to the next step, so bind receives the inflated view itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.fragment_tab_more, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabMoreBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this labelled block, which skips the constructor and falls
    // through to the error path.
    missingId: {
      id = R.id.bg_iv;
      ImageView bgIv = ViewBindings.findChildViewById(rootView, id);
      if (bgIv == null) {
        break missingId;
      }

      id = R.id.more_about_us_layout;
      LinearLayout moreAboutUsLayout = ViewBindings.findChildViewById(rootView, id);
      if (moreAboutUsLayout == null) {
        break missingId;
      }

      id = R.id.more_app_settings_layout;
      LinearLayout moreAppSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (moreAppSettingsLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a ConstraintLayout.
      return new FragmentTabMoreBinding((ConstraintLayout) rootView, bgIv, moreAboutUsLayout,
          moreAppSettingsLayout);
    }
    // Example: if bg_iv is found but more_about_us_layout is not, id still holds
    // R.id.more_about_us_layout, so the message ends with that entry's full resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

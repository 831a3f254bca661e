/*
 * Binds the offline-map screen's layout to typed fields, so callers reach its views without doing
 * their own id lookups. Both inflate overloads build the view tree and hand its root to bind. bind
 * looks up nine required child ids in alphabetical order of their names, and only then calls the
 * private constructor, so every instance holds non-null views. If any of those ids is absent, bind
 * throws a NullPointerException that names the first one missing. The layout's root must also be a
 * ConstraintLayout for the final cast.
 */
package com.bd.phonedvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bd.phonedvr.R;

public final class ActivityMapOfflineBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same View that was passed to bind,
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Public and final, and set once from a bind lookup that has already rejected null, so reads
   * need no null check.
   */
  @NonNull
  public final AppCompatImageView editTextClear;

  @NonNull
  public final AppCompatEditText editTextInput;

  @NonNull
  public final FrameLayout mapViewContainer;

  @NonNull
  public final RecyclerView searchRecyclerView;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final View toolBarDivider;

  @NonNull
  public final TextView toolBarTitle;

  @NonNull
  public final LinearLayout tools;

  @NonNull
  public final RecyclerView updateRecyclerView;

  /**
   * Private, so bind is the only way to build an instance. The constructor stores each reference
   * as given and does no checks of its own.
   */
  private ActivityMapOfflineBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView editTextClear, @NonNull AppCompatEditText editTextInput,
      @NonNull FrameLayout mapViewContainer, @NonNull RecyclerView searchRecyclerView,
      @NonNull Toolbar toolBar, @NonNull View toolBarDivider, @NonNull TextView toolBarTitle,
      @NonNull LinearLayout tools, @NonNull RecyclerView updateRecyclerView) {
    this.rootView = rootView;
    this.editTextClear = editTextClear;
    this.editTextInput = editTextInput;
    this.mapViewContainer = mapViewContainer;
    this.searchRecyclerView = searchRecyclerView;
    this.toolBar = toolBar;
    this.toolBarDivider = toolBarDivider;
    this.toolBarTitle = toolBarTitle;
    this.tools = tools;
    this.updateRecyclerView = updateRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing, so the root's layout_ attributes get no parent
   * LayoutParams.
   */
  @NonNull
  public static ActivityMapOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root and not
    // parent. When a parent is given it still supplies LayoutParams, and attaching happens by hand
    // below.
    View root = inflater.inflate(R.layout.activity_map_offline, parent, false);
    // Passing attachToParent as true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapOfflineBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The chain stops at the first null lookup. For example, if edit_text_clear is present but
      // edit_text_input is absent, id stays at edit_text_input and the error names that view.
      id = R.id.edit_text_clear;
      AppCompatImageView editTextClear = ViewBindings.findChildViewById(rootView, id);
      if (editTextClear == null) {
        break missingId;
      }

      id = R.id.edit_text_input;
      AppCompatEditText editTextInput = ViewBindings.findChildViewById(rootView, id);
      if (editTextInput == null) {
        break missingId;
      }

      id = R.id.map_view_container;
      FrameLayout mapViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapViewContainer == null) {
        break missingId;
      }

      id = R.id.search_recycler_view;
      RecyclerView searchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecyclerView == null) {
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

      id = R.id.tools;
      LinearLayout tools = ViewBindings.findChildViewById(rootView, id);
      if (tools == null) {
        break missingId;
      }

      id = R.id.update_recycler_view;
      RecyclerView updateRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (updateRecyclerView == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ActivityMapOfflineBinding((ConstraintLayout) rootView, editTextClear,
          editTextInput, mapViewContainer, searchRecyclerView, toolBar, toolBarDivider,
          toolBarTitle, tools, updateRecyclerView);
    }
    // getResourceName returns the package:type/entry form, so the message ends in something like
    // <package>:id/tools, not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the infl_flexible_ui_text_output layout, a LinearLayout root with two TextViews, to public
 * final fields. inflate creates the view tree and passes it to bind. bind finds flexContentTV
 * first and then flexTitleTV, and throws with the name of whichever is missing first. bind may
 * also be given a view that is already inflated.
 */
package com.leaf.appsdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.leaf.appsdk.R;

public final class InflFlexibleUiTextOutputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView flexContentTV;

  @NonNull
  public final TextView flexTitleTV;

  /**
   * The constructor is private, so instances exist only after bind has found both text views.
   */
  private InflFlexibleUiTextOutputBinding(@NonNull LinearLayout rootView,
      @NonNull TextView flexContentTV, @NonNull TextView flexTitleTV) {
    this.rootView = rootView;
    this.flexContentTV = flexContentTV;
    this.flexTitleTV = flexTitleTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InflFlexibleUiTextOutputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflFlexibleUiTextOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent for its layout params but not attached by the
    // inflater. Attachment depends on the flag below.
    View root = inflater.inflate(R.layout.infl_flexible_ui_text_output, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflFlexibleUiTextOutputBinding bind(@NonNull View rootView) {
    // id keeps the view ID being looked up, so a missing one can be named in the exception.
    int id;
    // flexContentTV is looked up before flexTitleTV. If both are missing, id holds
    // R.id.flexContentTV at the break, so only that ID is reported and the title lookup never
    // runs.
    missingId: {
      id = R.id.flexContentTV;
      TextView flexContentTV = rootView.findViewById(id);
      if (flexContentTV == null) {
        break missingId;
      }

      id = R.id.flexTitleTV;
      TextView flexTitleTV = rootView.findViewById(id);
      if (flexTitleTV == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new InflFlexibleUiTextOutputBinding((LinearLayout) rootView, flexContentTV,
          flexTitleTV);
    }
    // The message uses the package:type/entry name of the ID that failed, taken from the view's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

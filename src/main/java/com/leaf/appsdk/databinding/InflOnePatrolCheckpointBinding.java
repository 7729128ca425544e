/*
 * Binds the five required children of the infl_one_patrol_checkpoint layout, whose root is a
 * LinearLayout: three TextViews and two MyImageViews. Callers either inflate a new tree or bind an
 * existing one. Either way, bind resolves each child once, and the resulting final fields are read
 * afterwards instead of searching the tree again.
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

import com.leaf.app.view.MyImageView;
import com.leaf.appsdk.R;

public final class InflOnePatrolCheckpointBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView checkpointNameTV;

  @NonNull
  public final MyImageView checkpointOptionImg;

  @NonNull
  public final MyImageView checkpointStatusIconImg;

  @NonNull
  public final TextView checkpointStatusTV;

  @NonNull
  public final TextView timeTV;

  private InflOnePatrolCheckpointBinding(@NonNull LinearLayout rootView,
      @NonNull TextView checkpointNameTV, @NonNull MyImageView checkpointOptionImg,
      @NonNull MyImageView checkpointStatusIconImg, @NonNull TextView checkpointStatusTV,
      @NonNull TextView timeTV) {
    this.rootView = rootView;
    this.checkpointNameTV = checkpointNameTV;
    this.checkpointOptionImg = checkpointOptionImg;
    this.checkpointStatusIconImg = checkpointStatusIconImg;
    this.checkpointStatusTV = checkpointStatusTV;
    this.timeTV = timeTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The no-parent overload leaves the root detached and without layout parameters from the XML
   * root, so adding it later without explicit parameters gives it the container's defaults.
   */
  @NonNull
  public static InflOnePatrolCheckpointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InflOnePatrolCheckpointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.infl_one_patrol_checkpoint, parent, false);
    // addView runs only when attachToParent is true and needs parent to be non-null. The inflater
    // call above never attaches, so the root is never added twice.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InflOnePatrolCheckpointBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go checkpointNameTV, checkpointOptionImg, checkpointStatusIconImg,
    // checkpointStatusTV, timeTV. A break leaves id on the failed one, so a layout lacking both
    // checkpointStatusTV and timeTV reports checkpointStatusTV.
    missingId: {
      id = R.id.checkpointNameTV;
      TextView checkpointNameTV = (TextView) rootView.findViewById(id);
      if (checkpointNameTV == null) {
        break missingId;
      }

      id = R.id.checkpointOptionImg;
      MyImageView checkpointOptionImg = (MyImageView) rootView.findViewById(id);
      if (checkpointOptionImg == null) {
        break missingId;
      }

      id = R.id.checkpointStatusIconImg;
      MyImageView checkpointStatusIconImg = (MyImageView) rootView.findViewById(id);
      if (checkpointStatusIconImg == null) {
        break missingId;
      }

      id = R.id.checkpointStatusTV;
      TextView checkpointStatusTV = (TextView) rootView.findViewById(id);
      if (checkpointStatusTV == null) {
        break missingId;
      }

      id = R.id.timeTV;
      TextView timeTV = (TextView) rootView.findViewById(id);
      if (timeTV == null) {
        break missingId;
      }

      return new InflOnePatrolCheckpointBinding((LinearLayout) rootView, checkpointNameTV,
          checkpointOptionImg, checkpointStatusIconImg, checkpointStatusTV, timeTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
